/*
 * Declares the version-32 form of GetStudyClassMainInfo. It posts packId, groupId and className as
 * form fields and decodes the reply into StudyClassMainInfo.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TeeStudyService32 {
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassMainInfo&$v=32")
    StudyClassMainInfo getStudyClassMainInfo(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className);
}
