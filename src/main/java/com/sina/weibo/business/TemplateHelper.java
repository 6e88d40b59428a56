/*
 * Parses one coloured range of a bill card's template text from JSON. A missing position becomes
 * -1 and a missing colour an empty string, so callers must test start and end for -1 before they
 * cut the text.
 */
package com.sina.weibo.business;

import org.json.JSONObject;

/**
 * The coloured ranges of a bill card's template text.
 */
public class TemplateHelper {

	/**
	 * One range: its start and end in the text (-1 when not given) and its colour ("#RRGGBB", or
	 * empty for the default colour).
	 */
	public static class TemplateBean {

		private String color;
		private int start;
		private int end;

		public TemplateBean(JSONObject json) {
			color = json.optString("color");
			// For example {"color":"#FF0000","start":2} gives start 2 and end -1.
			start = json.optInt("start", -1);
			end = json.optInt("end", -1);
		}

		public String getColor() {
			return color;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}
}
