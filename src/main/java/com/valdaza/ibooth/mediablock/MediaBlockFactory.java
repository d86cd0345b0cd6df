/*
 * Picks the media block driver named in Config and returns null for none or for an unknown type,
 * so callers must check for null.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.logger.AppLog;

public class MediaBlockFactory {
    public static MediaBlockConnection getDevice() {
        // The type is trimmed before matching. none only matches in lower case and the other names
        // match ignoring case, so " barco alchemy " gives a Barco driver.
        String mediaBlockType = Config.getMediaBlockType().trim();
        MediaBlockConnection.LOG.info("mediaBlockType: " + mediaBlockType);

        if ("none".equals(mediaBlockType)) {
            return null;
        } else if ("Barco".equalsIgnoreCase(mediaBlockType) || "Barco Alchemy".equalsIgnoreCase(mediaBlockType)) {
            return new BarcoAlchemyMediaBlock();
        } else if ("Dolby IMS 2000".equalsIgnoreCase(mediaBlockType)) {
            return new DolbyIMS2000MediaBlock();
        } else if ("Dolby IMS 3000".equalsIgnoreCase(mediaBlockType)) {
            return new DolbyIMS2000MediaBlock();
        } else {
            AppLog.error("unknonwn media block type");
            MediaBlockConnection.LOG.error("unknonwn media block type");
            return null;
        }
    }
}
