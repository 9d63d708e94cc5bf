/*
 * Parses ret, traceId and the instructions array of one JSON object into public fields, making one
 * SingleInstructionModel per array element.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The anti-addiction part of a reply: ret (-1 when absent), its instructions and trace id.
 */
public class LoginJudgeModel {

  public int ret = -1;
  public List<SingleInstructionModel> instructionList;
  public String traceId = "";

  public LoginJudgeModel(JSONObject json) {
    // A null object keeps the field defaults: ret -1, an empty traceId and a null instruction
    // list.
    if (json == null) {
      return;
    }
    ret = json.optInt("ret", -1);
    traceId = json.optString("traceId");
    JSONArray array = json.optJSONArray("instructions");
    // With no array the list stays null, while an empty array gives an empty list.
    if (array != null) {
      instructionList = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        // optJSONObject gives null for a non-object element, and that null is passed on as is.
        instructionList.add(new SingleInstructionModel(array.optJSONObject(i)));
      }
    }
  }
}
