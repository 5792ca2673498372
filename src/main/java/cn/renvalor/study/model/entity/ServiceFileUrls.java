package cn.renvalor.study.model.entity;

import java.util.List;

/**
 * Form fields for uploaded files: "imgUrls" and "voiceUrls" hold their ids joined with ",".
 */
public class ServiceFileUrls extends ServiceImageUrls {

    public static ServiceFileUrls from(List<String> images) {
        return from(images, null);
    }

    public static ServiceFileUrls from(List<String> images, List<String> voices) {
        ServiceFileUrls urls = new ServiceFileUrls();
        urls.add("imgUrls", images);
        urls.add("voiceUrls", voices);
        return urls;
    }
}
