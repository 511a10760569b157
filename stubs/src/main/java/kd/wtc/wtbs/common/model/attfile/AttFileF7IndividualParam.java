// Stand-in for the attendance platform's parameters of an attendance file F7 (JSON parameter
// "AttFileF7IndividualParam"): its caption and the file type it lists.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7IndividualParam {
    private String caption;
    private String fileType;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
