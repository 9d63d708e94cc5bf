package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRet;

/**
 * Receives the result of a certification query.
 */
public interface QueryCertificationCallback {

  /**
   * A non-zero ret marks a failed query; check it before reading certified and adult.
   */
  void onQueryCertification(CertificationRet ret);
}
