package com.zaltalix.udt.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * All endpoints POST a Gson JSON body. Paths begin with a slash, so Retrofit resolves them from
 * the host root and drops any path in Config.PORTAL.
 */
public interface ApiService {

  /**
   * 登录API
   *
   * @param request LoginReq
   * @return LoginRes
   */
  @POST( "/Certification/PortalLoginJava/" )
  Call< LoginRes > login( @Body LoginReq request );

  /**
   * 登出API
   *
   * @param request BaseRequest
   * @return BaseResponse
   */
  @POST( "/Certification/PortalLoginOutJava/" )
  Call< BaseResponse > logout( @Body BaseRequest request );

  /**
   * 上传域控主机数据-API
   *
   * @param request UploadComputerDataReq
   * @return BaseResponse
   */
  @POST( "/Certification/UploadComputerDataJava/" )
  Call< BaseResponse > uploadComputerData( @Body UploadComputerDataReq request );

  /**
   * 上传检测数据API
   *
   * @param request UploadScanDataReq
   * @return BaseResponse
   */
  @POST( "/Certification/UploadScanDataJava/" )
  Call< BaseResponse > uploadScanData( @Body UploadScanDataReq request );

  /**
   * 获取全部补丁软件名称API
   * @param request BaseRequest
   * @return GetPatchsRes
   */
  @POST( "/KnowledgeBase/getPatchsJava/" )
  Call< GetPatchsRes > getPatches( @Body BaseRequest request );

  /**
   * 获取受信任站点
   * @param request BaseRequest
   * @return GetTrustedSitesRes
   */
  @POST( "/Certification/getTrustedSitesJava/" )
  Call< GetTrustedSitesRes > getTrustedSites( @Body BaseRequest request );

  /**
   * 获取升级版本信息
   * @param request GetUpgradeReq
   * @return GetUpgradeRes
   */
  @POST( "/KnowledgeBase/UpgradeViewJava/" )
  Call< GetUpgradeRes > getUpgrade( @Body GetUpgradeReq request );

  /**
   * 根据ID获取知识库案例
   * @param request GetKnowledgeCaseReq
   * @return GetKnowledgeCaseRes
   */
  @POST( "/KnowledgeBase/GetKnowledgeCaseJava/" )
  Call< GetKnowledgeCaseRes > getKnowledgeCase( @Body GetKnowledgeCaseReq request );

  /**
   * 获取公告列表
   * @param request BaseRequest
   * @return GetNoticeListRes
   */
  @POST( "/KnowledgeBase/getNoticeListJava/" )
  Call< GetNoticeListRes > getNoticeList( @Body BaseRequest request );

  /**
   * 获取公告详情
   * @param request GetNoticeDetailReq
   * @return GetNoticeDetailRes
   */
  @POST( "/KnowledgeBase/getNoticeDetailJava/" )
  Call< GetNoticeDetailRes > getNoticeDetail( @Body GetNoticeDetailReq request );

  /**
   * These three paths lack the Java suffix. GetRecommendReceiverReq does not extend BaseRequest,
   * so its body holds only its own fields.
   */
  @POST( "/KnowledgeBase/getRecommendReceiver/" )
  Call< GetRecommendReceiverRes > getRecommendReceiver( @Body GetRecommendReceiverReq request );

  @POST( "/Certification/GetUDTQAList/" )
  Call< GetUDTQAListRes > getQAList( @Body GetUDTQAListReq request );

  @POST( "/Certification/GetUDTQADetail/" )
  Call< GetUDTQADetailRes > getQADetail( @Body GetUDTQADetailReq request );

}
