/*
 * Maps a file name's extension to a chat file icon; getFileIcon switches on the upper-case text
 * that getFileTypeText returns.
 */
package com.obsarex.im.chat.utils;

import com.blankj.utilcode.util.FileUtils;
import com.obsarex.im.chat.R;

import java.util.Locale;

/** The icon and the short type text shown for a file, by its extension. */
public final class MessageFileIcons {
    private MessageFileIcons() {
    }

    public static int getFileIcon(String fileName) {
        // Matching is on the upper-cased extension, so "Report.Pdf" and "x.PDF" both get the PDF
        // icon; unknown or missing extensions get the other icon.
        switch (getFileTypeText(fileName)) {
            case "PDF": return R.drawable.ic_file_pdf_chatui;
            case "DOC": case "DOCX": case "TXT": return R.drawable.ic_file_doc_chatui;
            case "XLS": case "XLSX": case "CSV": return R.drawable.ic_file_xls_chatui;
            case "ZIP": case "RAR": case "7Z": return R.drawable.ic_file_zip_chatui;
            case "JPG": case "JPEG": case "PNG": case "GIF": case "MP4": case "MOV": return R.drawable.ic_file_media_chatui;
            default: return R.drawable.ic_file_other_chatui;
        }
    }

    /** The extension in capitals ("PDF"), "" when there is none. */
    public static String getFileTypeText(String fileName) {
        // The root locale keeps upper-casing the same whatever the device language.
        return fileName == null ? "" : FileUtils.getFileExtension(fileName).toUpperCase(Locale.ROOT);
    }
}
