package com.zaltalix.udt.api;

import com.zaltalix.udt.Config;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each method returns an unexecuted Retrofit Call, which the caller must execute or enqueue.
 */
public class ApiManager {

  /**
   * Holder class: the JVM creates INSTANCE thread-safely when Single is first used.
   */
  public static final class Single {

    public static final ApiManager INSTANCE = new ApiManager();

  }

  public static ApiManager getInstance() {
    return Single.INSTANCE;
  }

  private ApiManager() {
  }

  /**
   * 登录到UDT
   * @param request LoginReq
   * @return Call< LoginRes >
   */
  public Call< LoginRes > login( LoginReq request ) {
    return getService().login( request );
  }

  /**
   * 登出UDT
   * @param request BaseRequest
   * @return Call< BaseResponse >
   */
  public Call< BaseResponse > logout( BaseRequest request ) {
    return getService().logout( request );
  }

  /**
   * 上传域控主机数据
   * @param request UploadComputerDataReq
   * @return Call< BaseResponse >
   */
  public Call< BaseResponse > uploadComputerData( UploadComputerDataReq request ) {
    return getService().uploadComputerData( request );
  }

  /**
   * 上传检测数据
   * @param request UploadScanDataReq
   * @return Call< BaseResponse >
   */
  public Call< BaseResponse > uploadScanData( UploadScanDataReq request ) {
    return getService().uploadScanData( request );
  }

  /**
   * 获取全部补丁软件名称
   * @param request BaseRequest
   * @return Call< GetPatchsRes >
   */
  public Call< GetPatchsRes > getPatches( BaseRequest request ) {
    return getService().getPatches( request );
  }

  /**
   * 获取受信任站点
   * @param request BaseRequest
   * @return Call< GetTrustedSitesRes >
   */
  public Call< GetTrustedSitesRes > getTrustedSites( BaseRequest request ) {
    return getService().getTrustedSites( request );
  }

  /**
   * 获取升级版本信息
   * @param request GetUpgradeReq
   * @return Call< GetUpgradeRes >
   */
  public Call< GetUpgradeRes > getUpgrade( GetUpgradeReq request ) {
    return getService().getUpgrade( request );
  }

  /**
   * 根据ID获取知识库案例
   * @param request GetKnowledgeCaseReq
   * @return Call< GetKnowledgeCaseRes >
   */
  public Call< GetKnowledgeCaseRes > getKnowledgeCase( GetKnowledgeCaseReq request ) {
    return getService().getKnowledgeCase( request );
  }

  /**
   * 获取公告列表
   * @param request BaseRequest
   * @return Call< GetNoticeListRes >
   */
  public Call< GetNoticeListRes > getNoticeList( BaseRequest request ) {
    return getService().getNoticeList( request );
  }

  /**
   * 获取公告详情
   * @param request GetNoticeDetailReq
   * @return Call< GetNoticeDetailRes >
   */
  public Call< GetNoticeDetailRes > getNoticeDetail( GetNoticeDetailReq request ) {
    return getService().getNoticeDetail( request );
  }

  public Call< GetRecommendReceiverRes > getRecommendReceiver( GetRecommendReceiverReq request ) {
    return getService().getRecommendReceiver( request );
  }

  public Call< GetUDTQAListRes > getUDTQAList( GetUDTQAListReq request ) {
    // Maps to getQAList and getQADetail in ApiService, which use different names.
    return getService().getQAList( request );
  }

  public Call< GetUDTQADetailRes > getUDTQADetail( GetUDTQADetailReq request ) {
    return getService().getQADetail( request );
  }

  /**
   * Builds a new Retrofit and service proxy on every call, so each request uses the current
   * Config.PORTAL. Retrofit throws if PORTAL is null, is not a valid URL, or has a path that does
   * not end with a slash.
   */
  public ApiService getService() {

      Retrofit retrofit = new Retrofit
          .Builder()
          .baseUrl( Config.PORTAL )
          .addConverterFactory( GsonConverterFactory.create() )
          .build();

    return retrofit.create( ApiService.class );
  }

}
