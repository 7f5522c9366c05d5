/*
 * Holds one voice-call test setting (the number to call, the call length and the repeat count),
 * built by TestConfUtil from each "call" row.
 */
package cn.cytenix.netrecord.datacollect;

public class TestConfVoiceItem {
	private String callee;//被叫号码
		private int callLong;//通话时长
		private int testCount;//测试次数


		/**
		 * True only when callee is non-null and non-empty; callLong and testCount are not checked.
		 */
		public boolean isValid(){
			if (this.callee!=null &&!this.callee.equals(""))
				return true;
			else
				return false;
		}

		public String getCallee() {
			return callee;
		}
		public void setCallee(String callee) {
			this.callee = callee;
		}
		public int getCallLong() {
			return callLong;
		}
		public void setCallLong(int callLong) {
			this.callLong = callLong;
		}
		public int getTestCount() {
			return testCount;
		}
		public void setTestCount(int testCount) {
			this.testCount = testCount;
		}
	
}
