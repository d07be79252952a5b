package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform: the resource lookup for translated texts. It has no translations
 * and gives back the text the caller wrote.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
