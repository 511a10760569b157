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
}
