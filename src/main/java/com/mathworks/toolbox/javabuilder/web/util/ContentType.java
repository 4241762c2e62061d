/*
 * Maps a resource name to one of a fixed set of MIME types by its extension. fromExtension takes
 * the text from the last dot on, dot included, and looks it up in a map that the static block
 * fills with the shared constants. Each constant only carries its MIME name, which getName
 * returns.
 */
package com.mathworks.toolbox.javabuilder.web.util;

import java.util.HashMap;
import java.util.Map;

public class ContentType {

    private static final Map<String, ContentType> EXTENSION_TO_CONTENT_TYPE;

    /**
     * The lookup is case-sensitive: "logo.png" gives PNG but "LOGO.PNG" gives null, and "a.tar.gz"
     * looks up ".gz".
     */
    public static ContentType fromExtension(String resourceName) {
        if(null == resourceName) {
            throw new IllegalArgumentException("resourceName is null");
        }

        // A name ending in a dot passes this check and looks up ".", which gives null.
        if(resourceName.lastIndexOf(".") == -1) {
            String message = "Content type could not be derived from the extension of the following " +
                             "resource :\n" + resourceName + "\n";
            throw new IllegalArgumentException(message);
        }

        // Unknown extensions yield null
        return EXTENSION_TO_CONTENT_TYPE.get(resourceName.substring(resourceName.lastIndexOf(".")));
    }

    public String getName() {
        return fName;
    }

    public static final ContentType JAVASCRIPT = new ContentType("application/javascript");
              
    public static final ContentType BMP = new ContentType("image/bmp");           
    public static final ContentType GIF = new ContentType("image/gif");            
    public static final ContentType JPEG = new ContentType("image/jpeg");          
    public static final ContentType PNG = new ContentType("image/png");

    public static final ContentType HTML = new ContentType("text/html");
    public static final ContentType TEXT = new ContentType("text/plain");

    static {
        // Static initializers run in text order, so the constants above already exist here and no
        // null values go into the map.
        EXTENSION_TO_CONTENT_TYPE = new HashMap<String, ContentType>();
        EXTENSION_TO_CONTENT_TYPE.put(".bmp", BMP);
        EXTENSION_TO_CONTENT_TYPE.put(".gif", GIF);
        EXTENSION_TO_CONTENT_TYPE.put(".htm", HTML);
        EXTENSION_TO_CONTENT_TYPE.put(".html", HTML);
        EXTENSION_TO_CONTENT_TYPE.put(".jpe", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".jpeg", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".jpg", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".js", JAVASCRIPT);
        EXTENSION_TO_CONTENT_TYPE.put(".png", PNG);
        EXTENSION_TO_CONTENT_TYPE.put(".txt", TEXT);
    }

    private ContentType(String name) {
        fName = name;
    }

    private String fName;
}
