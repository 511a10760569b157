// Stand-in for the attendance platform's attendance file query parameters: the usual properties to read.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileQueryParam {
    public static final String usuallyProperties = "id,boid,number,name,attperson,org,bsed,bsled";
}
