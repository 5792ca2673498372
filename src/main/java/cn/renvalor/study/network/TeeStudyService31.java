/*
 * Declares the version-31 Retrofit endpoints of a study-platform API. Every request is posted to
 * one server handler, and its query string picks the controller ($c), the method ($m) and the
 * version ($v). Arguments go out as form fields, and paged calls merge the entries of a
 * ServicePage map into the same body. The Retrofit instance that builds this interface decodes
 * each reply with its converter. The calls cover class setup and membership, exam audits and
 * identity checks, resource remarks, and study-analysis lists read per class and per student.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.auth.ExamineAudit;
import cn.renvalor.study.model.service3.auth.IdentityVerifyResult;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.pack.PackAuditUser;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainDocument;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainExample;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainHours;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainInfo;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainSchedule;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainVideo;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassListDetailMixture;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperDetail;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperScoreUser;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperSubject;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentDocument;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentExample;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentHours;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentPaperSubject;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentVideo;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainInfo;
import cn.renvalor.study.model.service3.resource.pack.analysis.manager.StudyClass;
import cn.renvalor.study.model.service4.classes.ClassInPack;
import cn.renvalor.study.model.service4.classes.ClassManageData;
import cn.renvalor.study.model.service4.classes.ClassOrganList;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Relative paths are resolved against the Retrofit base URL, so every method here reaches the same
 * ajax-api.ashx handler. They differ only in the $m value, and a few also add a fixed type
 * parameter.
 */
public interface TeeStudyService31 {
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetClassList&$v=31")
    ClassOrganList getClassList();

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetMyPackClassList&$v=31")
    ClassInPack getMyPackClassList(@Field("packId") String packId);

    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetClassManageData&$v=31")
    ClassManageData getClassManageData();

    /**
     * The reply is decoded straight into a bare list, with no ApiResult wrapper to carry a status
     * or message.
     */
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestGetAuditList&$v=31")
    List<ExamineAudit> testGetAuditList();

    /**
     * option is passed through as a raw string, so the set of values it accepts is decided by the
     * server.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestPostAuditResult&$v=31")
    ApiResult<Void> testPostAuditResult(@Field("testId") String testId, @Field("applyUserId") String applyUserId, @Field("option") String option);

    /**
     * testPostAudit and testIdCardCompare post the same three fields (testTimeId, paperId,
     * cardImgUrl) to different server methods. In both, the card image is referenced by URL and is
     * not uploaded in this request.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestPostAudit&$v=31")
    ApiResult<Void> testPostAudit(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("cardImgUrl") String cardImgUrl);

    /**
     * Unlike the Void results around it, this reply carries a String payload inside ApiResult.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostClassCreateData&$v=31")
    ApiResult<String> postClassCreateData(@Field("orgId") String orgId, @Field("className") String className, @Field("option") String option);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostClassEditDelete&$v=31")
    ApiResult<Void> postClassEditDelete(@Field("groupId") String groupId, @Field("className") String className, @Field("option") String option);

    /**
     * listResourceRemark and listPackRemark post to the same GetResRemarkList method with the same
     * fields. Form fields are matched by name, so their different parameter order changes only the
     * order inside the body. Their results are decoded differently: this one as a bare list, the
     * other wrapped in ApiResult.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetResRemarkList&$v=31")
    List<Remark> listResourceRemark(@Field("resId") String resId, @Field("packId") String packId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetResRemarkList&$v=31")
    ApiResult<List<Remark>> listPackRemark(@Field("packId") String packId, @Field("resId") String resId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostMyPackClassSelectData&$v=31")
    ApiResult<Void> postMyPackClassSelectData(@Field("packId") String packId, @Field("groupId") String groupId);

    /**
     * testIdentityVerify, testFaceSample and testFaceCompare all post testTimeId, paperId and
     * faceImgUrl, each to its own server method. They differ only in the result decoded: an
     * IdentityVerifyResult, nothing, or an Integer.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestIdentityVerify&$v=31")
    ApiResult<IdentityVerifyResult> testIdentityVerify(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("faceImgUrl") String faceImgUrl);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestIdCardCompare&$v=31")
    ApiResult<Void> testIdCardCompare(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("cardImgUrl") String cardImgUrl);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestFaceSample&$v=31")
    ApiResult<Void> testFaceSample(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("faceImgUrl") String faceImgUrl);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=TestFaceCompare&$v=31")
    ApiResult<Integer> testFaceCompare(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("faceImgUrl") String faceImgUrl);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetPackAuditUserList&$v=31")
    List<PackAuditUser> listPackAuditUser(@Field("packId") String packId, @FieldMap ServicePage servicePage);

    /**
     * Although this call posts a decision, its reply is decoded as a list of PackAuditUser and not
     * as an ApiResult.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostPackUserAuditData&$v=31")
    List<PackAuditUser> postPackUserAuditData(@Field("groupId") String groupId, @Field("packId") String packId, @Field("studentUserId") String studentUserId, @Field("resultOption") String resultOption);

    /**
     * classList travels as one string field, so the caller has to encode the selected classes into
     * a single value before the call.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostStudyClassUnion&$v=31")
    ApiResult<Void> postStudyClassUnion(@Field("packId") String packId, @Field("classList") String classList, @Field("newClassName") String newClassName);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostCreateApplyAudit&$v=31")
    ApiResult<Void> postCreateApplyAudit(@Field("applyId") String applyId, @Field("className") String className, @Field("option") String option, @Field("reasonCode") String reasonCode);

    /**
     * cheatType is an int, which is written into the form body as its decimal text, for example 2
     * becomes "2". A null subjectId drops that field from the body.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=PostExamCheatLog&$v=31")
    ApiResult<Integer> postExamCheatLog(@Field("testTimeId") String testTimeId, @Field("paperId") String paperId, @Field("cheatType") int cheatType, @Field("subjectId") String subjectId);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassList&$v=31")
    List<StudyClass> getStudyClassList(@Field("packId") String packId);

    /**
     * TeeStudyService32 declares this same call with the same three fields under $v=32, so the two
     * differ only in the version the server is asked for.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassMainInfo&$v=31")
    StudyClassMainInfo getStudyClassMainInfo(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyMainInfo&$v=31")
    StudyMainInfo getStudyMainInfo(@Field("packId") String packId);

    /**
     * The class-level lists from here on share one shape: packId, groupId and className pick the
     * class, and ServicePage supplies paging. Each decodes into StudyClassList with a different
     * row type.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllList&$v=31")
    StudyClassList<StudyClassMainSchedule> getStudyClassDataAllList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataActiveList&$v=31")
    StudyClassList<StudyClassMainActive> getStudyClassDataActiveList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    /**
     * The video, document and example lists all call GetStudyClassDataVideoDocExerList and differ
     * only in the fixed type value in the query: 1 here, 2 for documents and 3 for examples.
     * Changing that number without also changing the generic row type would decode the reply into
     * the wrong model.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataVideoDocExerList&$v=31&type=1")
    StudyClassList<StudyClassMainVideo> getStudyClassDataVideoList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataVideoDocExerList&$v=31&type=2")
    StudyClassList<StudyClassMainDocument> getStudyClassDataDocumentList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataExamList&$v=31")
    StudyClassList<StudyClassMainPaper> getStudyClassDataExamList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataVideoDocExerList&$v=31&type=3")
    StudyClassList<StudyClassMainExample> getStudyClassDataExampleList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataHourList&$v=31")
    StudyClassList<StudyClassMainHours> getStudyClassDataHourList(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @FieldMap ServicePage servicePage);

    /**
     * This call adds resId to the class fields to name one resource. It uses the detail method,
     * which has no type parameter, and decodes rows into the mixture type.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataVideoDocExerListDetail&$v=31")
    StudyClassList<StudyClassListDetailMixture> getStudyClassDataMixtureListDetail(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @Field("resId") String resId, @FieldMap ServicePage servicePage);

    /**
     * Paper detail, its score list and its subject list all take the class fields plus resId. Only
     * the score list is paged; the subject list sends no ServicePage.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataExamDetail&$v=31")
    StudyPaperDetail getStudyClassPaperDetail(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @Field("resId") String resId);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataExamDetailScore&$v=31")
    StudyClassList<StudyPaperScoreUser> getStudyClassPaperDetailScore(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @Field("resId") String resId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataExamDetailSubject&$v=31")
    StudyClassList<StudyPaperSubject> getStudyClassPaperDetailSubject(@Field("packId") String packId, @Field("groupId") String groupId, @Field("className") String className, @Field("resId") String resId);

    /**
     * Student-level lists send no groupId. They pick the class by packId and className and add
     * studentUserId.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllExamList&$v=31")
    StudyClassList<StudyStudentPaper> getStudyClassStudentAllExamList(@Field("packId") String packId, @Field("className") String className, @Field("studentUserId") String studentUserId, @FieldMap ServicePage servicePage);

    /**
     * Only examId is sent, with no pack, class or paging fields, so one call returns the whole
     * sub-list.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllExamSubList&$v=31")
    StudyClassList<StudyStudentPaperSubject> getStudyClassStudentAllExamSubList(@Field("examId") String examId);

    /**
     * Student video, document and hours lists share GetStudyClassDataAllVideoDocHourList with type
     * 1, 2 and 3, while exercises use their own GetStudyClassDataAllExerList method. At class
     * level, by contrast, type 3 selects examples.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllVideoDocHourList&$v=31&type=1")
    StudyClassList<StudyStudentVideo> getStudyClassStudentVideoList(@Field("packId") String packId, @Field("className") String className, @Field("studentUserId") String studentUserId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllVideoDocHourList&$v=31&type=2")
    StudyClassList<StudyStudentDocument> getStudyClassStudentDocumentList(@Field("packId") String packId, @Field("className") String className, @Field("studentUserId") String studentUserId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllExerList&$v=31")
    StudyClassList<StudyStudentExample> getStudyClassStudentExampleList(@Field("packId") String packId, @Field("className") String className, @Field("studentUserId") String studentUserId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp2&$m=GetStudyClassDataAllVideoDocHourList&$v=31&type=3")
    StudyClassList<StudyStudentHours> getStudyClassStudentHoursList(@Field("packId") String packId, @Field("className") String className, @Field("studentUserId") String studentUserId, @FieldMap ServicePage servicePage);

}
