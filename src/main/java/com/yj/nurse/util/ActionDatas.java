/*
 * Holds one NurseRecord in a static field, shared across the process through accessors.
 */
package com.yj.nurse.util;

import com.yj.nurse.model.NurseRecord;

public class ActionDatas {
  private static NurseRecord nr;

public static NurseRecord getNr() {
	return nr;
}

public static void setNr(NurseRecord nr) {
	ActionDatas.nr = nr;
}
  
  
}
