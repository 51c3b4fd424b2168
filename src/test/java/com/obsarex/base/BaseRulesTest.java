package com.obsarex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.luck.picture.lib.entity.LocalMedia;
import com.obsarex.base.helper.TextFilter;
import com.obsarex.base.utils.FilePathUtil;
import com.obsarex.base.utils.MessageMediaUtil;

import org.junit.Test;

public class BaseRulesTest {
    private static LocalMedia media(String mime) {
        LocalMedia m = new LocalMedia();
        m.setMimeType(mime);
        return m;
    }

    @Test
    public void imageGoesAsFileWhenTooLargeOrNotShowable() {
        long limit = MessageMediaUtil.IMAGE_AS_FILE_SIZE;
        assertFalse(MessageMediaUtil.isImageSentAsFile(media("image/jpeg"), limit));
        assertTrue(MessageMediaUtil.isImageSentAsFile(media("image/jpeg"), limit + 1));
        assertTrue(MessageMediaUtil.isImageSentAsFile(media("image/heic"), 1000));
    }

    @Test
    public void videoGoesAsFileOnlyAboveLimit() {
        assertFalse(MessageMediaUtil.isVideoSentAsFile(MessageMediaUtil.VIDEO_AS_FILE_SIZE));
        assertTrue(MessageMediaUtil.isVideoSentAsFile(MessageMediaUtil.VIDEO_AS_FILE_SIZE + 1));
    }

    @Test
    public void textFilterDropsInvisiblesKeepsMentionSeparator() {
        assertEquals("a\u000bb\nc", TextFilter.clean("\u200ba\u000bb\r\nc\u0007  \n"));
    }

    @Test
    public void fileNamesWithReservedCharactersAreRefused() {
        assertTrue(FilePathUtil.isValidFileName("report (1).pdf"));
        assertFalse(FilePathUtil.isValidFileName("a:b.txt"));
        assertFalse(FilePathUtil.isValidFileName("  "));
    }
}
