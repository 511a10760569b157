// Stand-in for the attendance platform's kinds of attendance file: a virtual file has its own type code.
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    VCFILE("2");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
