/*
 * Declares one version-10 call on the Base controller, which posts no body and decodes a list of
 * existing classes.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.service4.classes.ClassExisting;

import java.util.List;

import retrofit2.http.POST;

public interface TeeStudyService4 {
    @POST("ajax-api.ashx?$c=Base&$m=GetClassList&$v=10")
    List<ClassExisting> getClassExistingList();
}
