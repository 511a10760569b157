// Stand-in for the host platform's URL service: an image key becomes the path the image server serves.
package kd.bos.url;

public class UrlService {
    public static String getImageFullUrl(String imageKey) {
        return imageKey.startsWith("/") ? "/image" + imageKey : "/image/" + imageKey;
    }
}
