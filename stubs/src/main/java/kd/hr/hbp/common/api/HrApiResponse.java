// Stand-in for the HR platform's answer of an API call: its data.
package kd.hr.hbp.common.api;

import java.io.Serializable;

public class HrApiResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.data = data;
        return response;
    }

    public T getData() {
        return data;
    }
}
