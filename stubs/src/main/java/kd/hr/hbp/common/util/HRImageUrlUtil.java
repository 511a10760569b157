// Stand-in for the HR platform's image helper: an image key as the image server's path.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String imageKey) {
        return UrlService.getImageFullUrl(imageKey);
    }
}
