/*
 * Declares the app's server API as a Retrofit interface. Each method turns one server action,
 * named by the $m value in its relative URL and tagged with a $v value, into a POST request whose
 * form fields come from its @Field and @FieldMap parameters. Requests go to one of two path
 * families: ajax-api.ashx with $c=TeeyunApp, or do-api.ashx with no $c. Several actions exist in
 * both families, and the do-api copy carries a $Open suffix. Some actions are declared more than
 * once with different parameters or result types, so the same server reply is read into whatever
 * type the chosen method names.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServiceImageUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.Region;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.model.service.TodayTask;
import cn.renvalor.study.model.service.pay.WxPayOrder;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.ShareUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service.user.UserRegistered;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service2.examine.ExamineResult;
import cn.renvalor.study.model.service2.examine.ExampleSubmit;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.ApiResult2;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.model.service3.NewVersion;
import cn.renvalor.study.model.service3.UploadFile;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestDetail;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupInfo;
import cn.renvalor.study.model.service3.group.GroupLeaveInfo;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.model.service3.group.GroupMemberMsg;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupMineItem;
import cn.renvalor.study.model.service3.group.GroupRandSignInfo;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.group.GroupRankUser;
import cn.renvalor.study.model.service3.group.GroupRoomNaming;
import cn.renvalor.study.model.service3.group.GroupScanSign;
import cn.renvalor.study.model.service3.group.GroupWorkTime;
import cn.renvalor.study.model.service3.group.GroupWorkTimeInfo;
import cn.renvalor.study.model.service3.group.SignQrcodeInfo;
import cn.renvalor.study.model.service3.home.HomeInfo;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.mine.BoughtResource;
import cn.renvalor.study.model.service3.mine.ExampleInStudy;
import cn.renvalor.study.model.service3.mine.ExampleRecord;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.model.service3.mine.Train;
import cn.renvalor.study.model.service3.news.NewsHomeInfo;
import cn.renvalor.study.model.service3.news.NewsInfo;
import cn.renvalor.study.model.service3.news.NewsItem;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.PlayTimeResult;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.ScanResource;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreview;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreviewPack;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudyPack;
import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;
import cn.renvalor.study.model.service3.resource.item.ItemResourceGroup;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;
import cn.renvalor.study.model.service3.resource.note.Note;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackItems;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.model.service3.resource.question.QuestionMine;

import com.andframe.annotation.view.BindClick;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface TeeStudyService3 {

    // 获取验证码
    @POST("do-api.ashx?$m=SendVerifyCode&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> verify(@Field("mobileCode") String mobileCode, @Field("temp") int temp);

    // 登录 参数(帐号、密码、设备型号、最后获取时间、app版本号、移动设备品牌)
    @POST("do-api.ashx?$m=AppLogin&$v=30")
    @FormUrlEncoded LoginUser login(@Field("account") String account, @Field("pwd") String password, @Field("mobileModel") String model,
                                    @Field("lastGetTime") String lastGetTime, @Field("appVer") String version, @Field("mobileBrand") int brand) throws Exception;

    // 上传登录位置信息
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLoginPosInfo&$v=30")
    Object postLoginPosInfo();

    // 注销登录
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=Logout&$v=30")
    Object logout();

    /**
     * Returns ApiResult<List<Company>> directly rather than a Call, so it relies on a registered
     * call adapter, as with login. The request goes through do-api.ashx, the same family used by
     * verify, login, registration and password reset. The key field carries the search text. A
     * null key drops that field, which leaves the form body empty because the method has no other
     * field.
     */
    @POST("do-api.ashx?$m=GetCompanyList&$v=30")
    @BindClick(0) @FormUrlEncoded
    ApiResult<List<Company>> listCompany(@Field("key") String key);

    /**
     * Wrapped in Call, so nothing is sent until the caller runs execute or enqueue on it. A Call
     * can run only once, so a retry needs clone(). lastGetTime is forwarded unchanged as text, and
     * login and homeInfo send the same field name. Passing null drops the only field, and an empty
     * form body is posted.
     */
    @POST("do-api.ashx?$m=GetRegions&$v=30")
    @FormUrlEncoded Call<ApiResult<List<Region>>> regions(@Field("lastGetTime") String lastGetTime);

    @POST("do-api.ashx?$m=UserRegister&$v=30")
    @FormUrlEncoded Call<ApiResult<UserRegistered>> register(@Field("name") String name,
                                                             @Field("mobiCode") String mobiCode, @Field("password") String password,
                                                             @Field("verifyCode") String verifyCode, @Field("inviteCode") String inviteCode);

    /**
     * Resets the password on the do-api path using the phone number, a verification code and the
     * new password. Its mobileCode key matches the one verify uses. It is separate from
     * resetUserPassword further down, which posts only mobileCode to the ajax-api path and returns
     * Void directly instead of a Call.
     */
    @POST("do-api.ashx?$m=ResetPassword&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> resetPassword(@Field("mobileCode") String mobileCode, @Field("verifyCode") String verifyCode, @Field("password") String password);


    // ---------------------------------------首页------------------------------------------------
    // @获取待办任务 无参
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTodayTask&$v=30")
    Call<ApiResult<List<TodayTask>>> getTodayTask();

    // @获取首页信息
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetHomeInfo&$v=30")
    @FormUrlEncoded ApiResult<HomeInfo> homeInfo(@FieldMap ServicePage page, @Field("lastGetTime") String lastGetTime);

    // @广告点击计数
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateAdCount&$v=30")
    @FormUrlEncoded
    Void updateAdCount(@Field("adId") String id);

    // --------------------------------------发现-------------------------------------------------
    // 发现资源
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetStudyRes&$v=30")
    @FormUrlEncoded
    List<ItemResourceFound> listFindResource(@Field("key") String key, @FieldMap ServicePage page);

    // @分享资源到
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostAppShare&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postAppShare(@Field("type") int type, @Field("shareId") String id);

    // @点赞或取消点赞 参数(记录ID,类型,操作)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=LikeOrUnlike&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Void>> likeOrUnlike(@Field("recId") String id, @Field("type") int type, @Field("op") int op);

    // ---------------------------------------学习-----------------------------------------------
    // 获取资源包 参数(资源包ID，群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetPackDetail&$v=30")
    @FormUrlEncoded
    Call<ApiResult<ResourceStudyPack>> getResourcePack(@Field("resId") String resId, @Field("groupId") String groupId);
    // 获取资源包信息 参数(资源包ID，群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetPackBaseData&$v=30")
    @FormUrlEncoded
    ResourcePackInfo getResourcePackInfo(@Field("packId") String packId, @Field("groupId") String groupId);
    // 获取资源包章节 参数(资源包ID，群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetPackDirResData&$v=30")
    @FormUrlEncoded
    ResourcePackItems getResourcePackItems(@Field("packId") String packId, @Field("groupId") String groupId);

    // 获取资源详细内容 参数(资源ID，资源包ID，群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResDetail&$v=30")
    @FormUrlEncoded
    Call<ApiResult<ResourceStudy.Video>> getResDetailVideo(@Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @FieldMap ServicePage page);

    // 获取资源详细内容 参数(资源ID，资源包ID，群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResDetail&$v=30")
    @FormUrlEncoded
    Call<ApiResult<ResourceStudy.Document>> getResDetailDocument(@Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @FieldMap ServicePage page);

    // 设置文档阅读进度 参数(资源ID，当前阅读页，资源包ID，阅读时长)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPagingData&$v=30")
    @FormUrlEncoded
    List<Directory> updateDocumentPaging(@Field("resId") String resId, @Field("pageNo") int pageNo, @Field("packId") String packId, @Field("readTime") long readTime);

    // 更新播放记录 参数(资源ID，开始时间，播放时长，资源包ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdatePlayRecord&$v=30")
    @FormUrlEncoded
    PlayTimeResult updatePlayRecordResult(@Field("resId") String resId, @Field("playStart") long playStart, @Field("playLength") long playSeconds, @Field("packId") String packId);

    // 更新播放记录 参数(资源ID，开始时间，播放时长，资源包ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdatePlayRecord&$v=30")
    @FormUrlEncoded
    List<Directory> updatePlayRecord(@Field("resId") String resId, @Field("playStart") long playStart, @Field("playLength") long playSeconds, @Field("packId") String packId);

    // 获取资源评论列表 参数(资源ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResRemarkList&$v=30")
    @FormUrlEncoded
    List<Remark> listResRemark(@Field("resId") String resId, @FieldMap ServicePage page);

    // 获取资源包评论列表 参数(资源包ID,资源ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResRemarkList&$v=31")
    @FormUrlEncoded
    ApiResult<List<Remark>> listPackRemark(@Field("packId") String packId, @Field("resId") String resId, @FieldMap ServicePage page);

    // 获取资源评论列表 参数(资源ID,资源包ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResRemarkList&$v=31")
    @FormUrlEncoded
    List<Remark> listResourceRemark(@Field("resId") String resId, @Field("packId") String packId, @FieldMap ServicePage page);

    // 提交评论 参数(资源ID，评论内容，评分，文件)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResRemark&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Void>> postResRemark(@Field("resId") String resId, @Field("content") String content, @Field("score") int score, @FieldMap ServiceFileUrls urls);

    // 提交评论 参数(资源ID，资源包ID,回复评论ID,评论内容,评分,文件)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResRemark&$v=30")
    @FormUrlEncoded
    ApiResult<Void> postResourceRemark(@Field("resId") String resId, @Field("packId") String packId, @Field("replyRemarkId") String replyRemarkId, @Field("content") String content, @Field("score") int score, @FieldMap ServiceFileUrls urls);

    // 获取资源笔记列表 参数(资源ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResNoteList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<Note>>> getResNoteList(@Field("resId") String resId, @FieldMap ServicePage page);

    // 提交笔记 参数(资源ID，资源包ID，笔记内容，播放位置，是否分享，文件)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResNote&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Void>> postResNote(@Field("resId") String resId, @Field("packId") String packId, @Field("content") String content, @Field("playPos") long playPos, @Field("isShare") boolean isShare, @FieldMap ServiceFileUrls urls);

    // 获取资源问答列表 参数(资源ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResQuestionList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<QuestionAnswer>>> listResQuestion(@Field("resId") String resId, @FieldMap ServicePage page);

    // 提交问答 参数(资源ID，资源包ID，问答内容，播放位置，文件)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResQuestion&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postResQuestion(@Field("resId") String resId, @Field("packId") String packId, @Field("content") String content, @Field("playPos") long playPos, @FieldMap ServiceFileUrls urls);

    // ---------------------------------------消息-----------------------------------------------
    // 获取消息列表 参数(搜索关键字)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMsgList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<Message>>> listMyMessage(@Field("key") String key, @FieldMap ServicePage page);

    // 消息回复 参数(消息ID，回复内容,操作码,选项,选择值,文件)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostMsgReply&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postMsgReply(@Field("msgId") String msgId, @Field("content") String content, @Field("actionCode") int actionCode, @Field("option") int option, @Field("selectValue") int selectValue, @FieldMap ServiceFileUrls urls);

    // --------------------------------------角色------------------------------------------------
    // @删除与教师关联
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteClass&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> deleteClass(@Field("classId") String classId);

    /**
     * Same action name, classId field and result type as deleteClass above, differing only in the
     * path: do-api.ashx with no $c. A caller picks one by endpoint family, not by behaviour shown
     * here. The $ in the method name is an ordinary Java identifier character, and Retrofit
     * ignores method names.
     */
    @POST("do-api.ashx?$m=DeleteClass&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> deleteClass$Open(@Field("classId") String classId);

    // @获取关联教师列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetClassList&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> listClass();

    @POST("do-api.ashx?$m=GetClassList&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> listClass$Open();

    // @分享人搜索 参数(搜索关键字)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryShareUser&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<ShareUser>>> queryShareUser(@Field("key") String key);

    // @添加与教师关联 参数(班级ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=AddClass&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> addClass(@Field("classId") String classId);

    /**
     * The do-api counterpart of addClass, with the same classId field and an ApiResult<Object>
     * result. A null classId drops the only field, so the action is posted with an empty form
     * body.
     */
    @POST("do-api.ashx?$m=AddClass&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> addClass$Open(@Field("classId") String classId);

    // @按关键字查询关联教师
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryClassByKey&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> queryClassByKey(@Field("key") String key);

    /**
     * The do-api counterpart of queryClassByKey. It sends the search text under key and reads the
     * same List of the model's Class as listClass$Open. With a null key the form body is empty.
     */
    @POST("do-api.ashx?$m=QueryClassByKey&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> queryClassByKey$Open(@Field("key") String key);

    // --------------------------------------我的-------------------------------------------------
    // @分享资源 参数(资源编号,资源分享人ID"|"分隔)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResInShare&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Void>> postResInShare(@Field("resId") String resId, @Field("userIds") String userIds);

    // 收藏资源取消收藏资源 参数(资源ID,类型)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UnOrCollectRes&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> unOrCollectRes(@Field("resId") String resId, @Field("type") int type);

    // @获取我说过的问答列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyQuestionList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<QuestionMine>>> listMyQuestion(@Field("key") String key, @FieldMap ServicePage page);

    // @获取我的笔记列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyNoteList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<NoteMine>>> listMyNote(@Field("key") String key, @FieldMap ServicePage page);

    // @获取我的收藏列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyCollectList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<ItemResourceFound>>> listMyCollect(@Field("key") String key, @FieldMap ServicePage page);

    // @获取我的已购买资源
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyFeeResList&$v=30")
    @FormUrlEncoded
    List<BoughtResource> listMyBoughtResource(@FieldMap ServicePage page);

    // @获取我的资源
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyRes&$v=30")
    @FormUrlEncoded
    List<ItemResourceMine> listMineResource(@Field("key") String key, @FieldMap ServicePage page) throws Exception;

    // @获取我的群组列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyGroupList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<GroupMineItem>>> listMyGroup(@FieldMap ServicePage p);

    // @获取群组列表 参数(搜索关键字)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<ItemResourceGroup>>> listGroup(@Field("key") String key, @FieldMap ServicePage p);

    // @获取群组互动列表 参数(群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupAntUserList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<GroupAntUser>>> listGroupAntUser(@Field("groupId") String groupId);

    // @获取我的培训列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyTrainList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<Train>>> listMyTrain(@Field("key") String key, @FieldMap ServicePage page);

    // @获取资源预览 参数(资源ID,群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    @FormUrlEncoded
    Call<ApiResult<DetailResourcePreview.Document>> getTryResourceDocument(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage p);

    // @获取资源预览 参数(资源ID,群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    @FormUrlEncoded
    Call<ApiResult<DetailResourcePreview.Example>> getTryResourceExample(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage p);

    // @获取资源预览 参数(资源ID,群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    @FormUrlEncoded
    Call<ApiResult<DetailResourcePreview.Video>> getTryResourceVideo(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage p);

    // @获取资源包预览 参数(资源ID,群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryPackResData&$v=30")
    @FormUrlEncoded
    Call<ApiResult<DetailResourcePreviewPack>> getTryResourcePack(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage p);

    // @获取我的考试 参数(搜索关键字)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyTestList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<ExamineItem>>> listMyTest(@Field("key") String key, @FieldMap ServicePage page);

    // @获取我的练习记录 参数(搜索关键字)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyExamList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<List<ExampleRecord>>> listMyExampleRecord(@Field("key") String key, @FieldMap ServicePage page);

    // @获取学习资源中测试记录
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExmInStudyList&$v=30")
    @FormUrlEncoded
    Call<ApiResult<ExampleInStudy>> listExmInStudy(@Field("studyExamId") String studyExamId, @FieldMap ServicePage p);

    // --------------------------------------我的（设置）-------------------------------------------------
    // @退出群组 参数(群组ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExitGroup&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postExitGroup(@Field("groupId") String groupId);

    // @更新手机型号 参数(原因,手机号,验证码,手机型号)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostMobileModelApply&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postMobileModelApply(@Field("reason") String reason, @Field("mobileCode") String codeId, @Field("verifyCode") String vCode, @Field("mobileModel") String model);

    // @提交意见反馈  参数(标题，内容，图片)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostAdvise&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postAdvise(@Field("title") String title, @Field("content") String content, @FieldMap ServiceImageUrls imgUrls);

    // @更新用户信息 参数(字段名称,字段值,验证码)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateUserInfo&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> updateUser(@Field("fieldName") String field, @Field("fieldValue") String value, @Field("verifyCode") String verifyCode);

    /**
     * Posts newUserId, fieldName and fieldValue, with no verifyCode, to the do-api path. The two
     * ajax-api methods named updateUser are Java overloads picked by argument count. Because null
     * fields are omitted, updateUser("name", "x", null) sends fieldName=name&fieldValue=x, the
     * same body as updateUser("name", "x").
     */
    @POST("do-api.ashx?$m=UpdateUserInfo&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> updateUser$Open(@Field("newUserId") String userId, @Field("fieldName") String field, @Field("fieldValue") String value);

    // @更新用户信息  参数(字段名称,字段值)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateUserInfo&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> updateUser(@Field("fieldName") String field, @Field("fieldValue") String value);
    // @重置密码  参数(手机号)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=ResetUserPassword&$v=30")
    @FormUrlEncoded
    Void resetUserPassword(@Field("mobileCode") String codeId);

    // @获取个人信息
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetUserInfo&$v=30")
    UserInfo userInfo();

    // @修改语音消息为已读 参数(语音留言ID)
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostVoiceReadStatus&$v=30")
    @FormUrlEncoded
    Call<ApiResult<Object>> postVoiceReadStatus(@Field("voiceId") String voiceIds);

    /**
     * Sends deviceToken, and puts the int argument under the form key mobileBrand, the same key
     * login uses for its brand argument. The int is written as its decimal text, so 2 becomes
     * mobileBrand=2. A null deviceToken is left out, and the body then holds only mobileBrand.
     */
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPushRegister&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postPushRegister(@Field("deviceToken") String deviceToken, @Field("mobileBrand") int pushProvider);

    /**
     * Has no parameters and no form encoding, so the POST goes out with an empty body. How the
     * reply's data becomes an Object inside ApiResult is decided by the converter registered on
     * the Retrofit instance.
     */
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostDaySign&$v=30")
    Call<ApiResult<Object>> postDaySign();

    /**
     * Sends groupId first, then every entry of the ServicePage map as further form pairs. Retrofit
     * appends pairs without merging them, so a map key also named groupId would be sent twice. A
     * null value inside the page map throws instead of being skipped.
     */
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupData&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupData>> getGroupData(@Field("groupId") String groupId, @FieldMap ServicePage page);

    /**
     * Posts the whole log text as one form field on the do-api path and returns Void directly, so
     * the caller gets no body back. Like the other plain return types, this depends on a
     * registered call adapter. The form body URL-encodes the text, so line breaks and non-ASCII
     * characters are sent escaped.
     */
    @POST("do-api.ashx?$m=PostDebugLog&$v=30")
    @FormUrlEncoded Void postDebugLog(@Field("debugLog") String debugLog);

    // ---------------------------------------扫码签到-----------------------------------------------
    // 扫码加群
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=ScanToAddGroup&$v=30")
    @FormUrlEncoded
    Void scanToAddGroup(@Field("groupId") String groupId);

    // 获取扫码签到信息
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSignQrcodeInfo&$v=30")
    @FormUrlEncoded
    SignQrcodeInfo getSignQrCodeInfo(@Field("QrId") String id);

    // 扫码签到
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostRandSignInfo&$v=30")
    @FormUrlEncoded
    GroupRandSignInfo postRandSignInfo(@Field("signFlag") String signFlag, @Field("qrcodeId") String qrcodeId, @Field("wifiName") String wifiName);

    // <--小组管理-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryRandTimeInfo1&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupRandTimeInfo>>> queryRandTimeInfo(@Field("groupId") String groupId, @Field("qrcodeId") String qrcodeId);

    // <--小组管理-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryRandTimeInfo2&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupRandTimeInfo>>> listRandTimeInfo(@Field("groupId") String groupId);
    // <--小组管理-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRoomNamingList1&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupRoomNaming>> listRoomNaming1(@Field("groupId") String groupId, @Field("timeNo") String timeNo);
    // <--小组管理-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRoomNamingList2&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupRoomNaming>> listRoomNaming2(@Field("groupId") String groupId, @Field("qrcodeId") String qrcodeId);
    // <--提交点名结果-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostRoomNamingInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postRoomNamingInfo(@Field("groupId") String groupId, @Field("memberUserId") String memberUserId, @Field("selectedItemId") String selectedItemId, @Field("statusCode") int statusCode);
    // <--小组成员-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMemberList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupMemberItem>>> listGroupMember(@Field("groupId") String groupId);

    // <--扫码签到列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSignQrcodeList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupScanSign>>> listGroupScanSign(@Field("groupId") String groupId, @FieldMap ServicePage page);

    // <--扫码签到添加-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSignQrcodeInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postGroupScanSign(@FieldMap Map<String, Object> map);

    // <--扫码签到-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSignQrcodeInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postGroupScanSign(@Field("GroupId") String groupId, @Field("Name") String name,
                                                              @Field("StartTime") String startTime, @Field("EndTime") String endTime, @Field("LoseTime") long loseTime, @Field("Count") int count,
                                                              @Field("IsNeedSignIn") Boolean isNeedSignIn, @Field("IsNeedSignOut") Boolean isNeedSignOut);

    // <--扫码签到删除-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteSignQrcode&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> deleteSignQrcode(@Field("Id") String qrcodeId);

    // <--入群申请-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupApply&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postGroupApply(@Field("groupId") String groupId, @Field("name") String name, @Field("birthDate") String birthDate, @Field("content") String content, @FieldMap ServiceFileUrls files);

    // <--请假详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetLeaveInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupLeaveInfo>> getLeaveInfo(@Field("Id") String id);

    // <--请假申请-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLeaveApply&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postLeaveApply(@Field("groupId") String groupId, @Field("leaveType") int leaveType,
                                                           @Field("startTime") String startTime, @Field("endTime") String endTime, @Field("content") String content,
                                                           @Field("auditUserIds") String auditUserIds, @FieldMap ServiceFileUrls files);

    // <--请假申请-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLeaveApply&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postLeaveApply(@Field("groupId") String groupId, @FieldMap Map<String, Object> map, @FieldMap ServiceFileUrls files);

    // <--上班打卡-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostWorkClockInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupWorkTime>>> postGroupWorkClockInfo(@Field("groupId") String groupId, @Field("timeNo") String timeNo, @Field("wifiName") String wifiName);

    // <--上班详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetWorkTimeInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupWorkTime>>> getGroupWorkTimeInfo(@Field("groupId") String groupId, @Field("memberUserId") String memberUserId, @Field("queryDate") String queryDate);

    // <--上班打卡统计-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryWorkTimeInfo1&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupWorkTimeInfo>> queryWorkTimeInfo1(@Field("groupId") String groupId, @Field("queryDate") String queryDate, @Field("memberUserId") String memberUserId);

    // <--上班打卡详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryWorkTimeInfo2&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupWorkTimeInfo>> queryWorkTimeInfo2(@Field("groupId") String groupId, @Field("queryDate") String queryDate, @Field("memberUserId") String memberUserId);

    // <--群组排行-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRankList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupRank>>> getRankList(@FieldMap ServicePage page);

    // <--群组排行详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRankInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupRankUser>>> getRankInfo(@Field("Id") String groupId);

    // <--群组详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupInfo>> getGroupInfo(@Field("Id") String id);

    // <--群消息列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMsgList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupMessage>>> listGroupMsg(@Field("groupId") String groupId, @FieldMap ServicePage page);
    // <--群消息列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMsgList&$v=30")
    @FormUrlEncoded List<GroupMessage> listGroupMessage(@Field("groupId") String groupId, @FieldMap ServicePage page);

    // <--发送群消息-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupMsg&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postGroupMessage(@Field("groupId") String groupId, @FieldMap Map<String, Object> map, @FieldMap ServiceFileUrls urls);

    // <--发送群消息-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupMsg&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postGroupMessage(@Field("groupId") String groupId, @Field("chatType") int chatType, @Field("startDate") String startDate, @Field("endDate") String endDate, @Field("month") String month,
                                                             @Field("acceptUserId") String acceptUserId, @Field("shareFlag") int shareFlag, @Field("gradeScoreValue") int gradeScoreValue, @Field("content") String content, @Field("taskResId") String taskResId);

    // <--群成员消息-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMemberCheckMsgList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<GroupMessage>>> listGroupMemberCheckMsg(@Field("groupId") String groupId, @Field("memberUserId") String memberId, @FieldMap ServicePage page);

    // <--群成员评估-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryMemberMsg&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupMemberMsg>> queryGroupMemberMsg(@Field("groupId") String groupId, @Field("msgTypeCode") String msgTypeCode, @Field("memberUserId") String memberUserId, @Field("queryStartDate") String queryStartDate, @FieldMap ServicePage page);

    // <--微信支付-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPayInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<WxPayOrder>> postPayInfoByWxpay(@Field("payType") int payType, @Field("prodType") int type, @Field("prodId") String prodId, @Field("count") int count, @Field("price") float price, @Field("groupId") String groupId);

    // <--支付宝支付-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPayInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<String>> postPayInfoByAlipay(@Field("payType") int payType, @Field("prodType") int type, @Field("prodId") String prodId, @Field("count") int count, @Field("price") float price, @Field("groupId") String groupId);

    // <--激活资源-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=CoursePackSign&$v=30")
    @FormUrlEncoded ApiResult<Void> signResourcePack(@Field("packId") String id, @Field("groupId") String currentGroupId);

    // <--文件上传-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UploadFile&$v=30")
    UploadFile upload(@Body MultipartBody body);

    // <--文件上传-->
    @Multipart
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UploadFile&$v=30")
    Call<ApiResult<UploadFile>> upload(@Part MultipartBody.Part files, @Part("fileType") RequestBody body);

    // <--文件上传-->
    @Multipart
    @POST("do-api.ashx?$m=UploadFile&$v=30")
    Call<ApiResult<UploadFile>> upload$Open(@Part MultipartBody.Part files, @Part("fileType") RequestBody body);

    /**
     * Sends the version string to the do-api path and reads the reply into ApiResult<NewVersion>
     * through a Call. A null version drops the only field and posts an empty form body.
     */
    @POST("do-api.ashx?$m=CheckNewVersion&$v=30")
    @FormUrlEncoded Call<ApiResult<NewVersion>> checkNewVersion(@Field("version") String version);

    // <--获取考试结果-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExamResult&$v=30")
    @FormUrlEncoded Call<ApiResult<ExampleResult>> getExamResult(@Field("examId") String examId);

    // <--获取考试题目-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExamSubject&$v=30")
    @FormUrlEncoded Example getExamSubject(@Field("fromType") int fromType, @Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId);

    // <--提交用户做题记录-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamData&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postExamData(@Field("examId") String examId, @Field("packId") String packId, @Field("subjectData") String subjectData);

    // <--提交用户做题记录-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamInStudy&$v=30")
    @FormUrlEncoded Call<ApiResult<ExampleResult>> postExamInStudy(@Field("resId") String resId, @Field("timeId") String timeId, @Field("packId") String packId, @Field("subjectData") String subjectData);

    // <--提交用户做题缓存记录-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamDataCache&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postExamDataCache(@Field("examId") String examId, @Field("subjectId") String subjectId, @Field("answer") String answer, @Field("startTime") String startTime, @Field("timeLen") int timeLen);

    // <--考试模块|考前须知-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestInfo&$v=30")
    @FormUrlEncoded ApiResult2<ExamineNotes, String> getTestInfo(@Field("fromType") int fromType, @Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);

    // <--考试模块|试题数据-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestData&$v=30")
    @FormUrlEncoded ApiResult2<Examine, String> getTestData(@Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);

    // <--考试模块|提交试题-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostTestData&$v=30")
    @FormUrlEncoded ExampleSubmit postTestData(@Field("examId") String examId, @Field("packId") String packId, @Field("groupId") String groupId, @Field("isForce") boolean isForce, @Field("subjectData") String subjectData);

    // <--考试模块|考试结果-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestResult&$v=30")
    @FormUrlEncoded Call<ApiResult<ExamineResult>> getTestResult(@Field("examId") String examId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);

    // <--试题模块|收藏试题-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSubjectCollect&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> postSubjectCollect(@Field("subjectId") String subjectId, @Field("direction") int direction);

    // <--试题模块|动态测试列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestMonitorList&$v=30")
    Call<ApiResult<List<DynamicTestItem>>> listDynamicTest();

    // <--获取扫码数据-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetScanData&$v=30")
    @FormUrlEncoded Call<ApiResult<ScanResource>> getScanData(@Field("relType") String relType, @Field("relId") String relId);

    // <--试题模块|动态测试详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestMonitorInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<DynamicTestDetail>> getTestDynamicData(@Field("testId") String testId);

    // <--获取搜索关键字-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSearchKey&$v=30")
    @FormUrlEncoded Call<ApiResult<SearchKey>> getSearchKey(@Field("searchFrom") int searchFrom);

    // <--文件删除-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteFile&$v=30")
    @FormUrlEncoded Call<ApiResult<Object>> deleteFile(@Field("fileUrl") String fileUrl);

    // ---------------------------------------资讯-----------------------------------------------
    // <--资讯首页-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsHomeInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<NewsHomeInfo>> getNewsHomeInfo(@FieldMap ServicePage page);

    // <--资讯详情-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<NewsInfo>> getNewsInfo(@Field("id") String id, @FieldMap ServicePage page);

    // <--资讯列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<NewsItem>>> listNews(@Field("key") String key, @FieldMap ServicePage page);

    // <--资讯评论列表-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsRemarkList&$v=30")
    @FormUrlEncoded Call<ApiResult<List<Remark>>> listNewsRemark(@Field("id") String id, @FieldMap ServicePage page);

    // <--提交资讯评论-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostNewsRemarkInfo&$v=30")
    @FormUrlEncoded Call<ApiResult<GroupRandSignInfo>> postNewsRemarkInfo(@Field("newId") String newsId, @Field("remarkContent") String content);

}
