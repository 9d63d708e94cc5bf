/*
 * Parses a timing reply, reading the duration field directly and the instructions and trace id by
 * running the same JSON through LoginJudgeModel.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.request.YSDKResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;

import java.util.List;

import org.json.JSONObject;

/** The timing reply: the user's seconds today and the time-limit instructions. */
public class JudgeTimingResponse extends YSDKResponse {

  private int mDuration;
  private List<SingleInstructionModel> mInstructionList;
  private String mTraceId;

  @Override
  protected void parseBody(JSONObject json) {
    // optInt yields 0 when duration is missing or not numeric.
    mDuration = json.optInt("duration");
    LoginJudgeModel judge = new LoginJudgeModel(json);
    // This stays null when the reply has no instructions array, and traceId falls back to an empty
    // string.
    mInstructionList = judge.instructionList;
    mTraceId = judge.traceId;
  }

  public int getDuration() {
    return mDuration;
  }

  public List<SingleInstructionModel> getInstructionList() {
    return mInstructionList;
  }

  public String getTraceId() {
    return mTraceId;
  }
}
