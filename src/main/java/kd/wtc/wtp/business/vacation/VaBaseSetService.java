package kd.wtc.wtp.business.vacation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 假期基础设置服务
 */
public class VaBaseSetService {

    private static final String SCENE_RULE = "kd/wtc/wtp/business/vacation/vascenerule.json";

    /**
     * The person information that a vacation scene rule can look at, in the order of the settings
     * file beside this class ([key, name] pairs): each key with its shown name.
     */
    public Map<String, LocaleString> parseVaSceneRule() {
        Map<String, LocaleString> map = new LinkedHashMap<>();
        try (InputStream in = VaBaseSetService.class.getClassLoader().getResourceAsStream(SCENE_RULE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[1024];
            for (int n; (n = reader.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
            for (Object item : JSON.parseArray(text.toString())) {
                JSONArray pair = (JSONArray) item;
                map.put(pair.getString(0), new LocaleString(pair.getString(1)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(SCENE_RULE, e);
        }
        return map;
    }
}
