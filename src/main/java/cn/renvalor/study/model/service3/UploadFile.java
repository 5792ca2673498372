package cn.renvalor.study.model.service3;

/**
 * An uploaded file: its id (sent in later requests) and its URL.
 */
public class UploadFile {
    public String Id;
    public String FileUrl;
}
