// Stand-in for the attendance platform's attendance file types.
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    /** A file for attendance and for vacations. */
    ALLFILE("1"),
    /** A file for vacations only. */
    VCFILE("2");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    /** The file types a file page lists: the vacation pages ("wtp_va...") both, the others ALLFILE. */
    public static java.util.List<String> getFileTypeByPageId(String pageId) {
        return pageId != null && pageId.startsWith("wtp_va")
                ? java.util.Arrays.asList(ALLFILE.fileType, VCFILE.fileType)
                : java.util.Collections.singletonList(ALLFILE.fileType);
    }
}
