package com.tencent.ysdk.module.antiaddiction.model;

/**
 * The server's certification of the signed-in user; ret is non-zero when the query failed.
 */
public class CertificationRet {

  public int ret;
  public String msg;
  public boolean certified;
  public boolean adult;

  public CertificationRet(int ret, String msg, boolean certified, boolean adult) {
    this.ret = ret;
    this.msg = msg;
    this.certified = certified;
    this.adult = adult;
  }
}
