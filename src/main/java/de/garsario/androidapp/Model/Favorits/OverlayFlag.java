/*
 * Set of display flags for favorite, pick alarm, promotion and anzeige states, plus a seal type
 * and seal state. Instances come from either constructor or GetAnzeige.
 */
package de.garsario.androidapp.Model.Favorits;

public class OverlayFlag {
	
	public boolean IsFavorite;
	public boolean IsPickAlarm;
	public boolean IsPromotion;
	public boolean IsPickAlarmActive;
	public String SealType = "none";
	public boolean IsSealActive = false;
	public boolean IsAnzeige = false;

	public OverlayFlag() {
		IsFavorite = false;
		IsPickAlarm = false;
		IsPromotion = false;
		IsPickAlarmActive = false;
	}
	
	/**
	 * SealType, IsSealActive and IsAnzeige are not parameters, so they keep their field defaults:
	 * "none", false and false.
	 */
	public OverlayFlag(boolean IsFavorites, boolean IsPickAlarm, boolean IsPromotion, boolean IsPickAlarmActive) {
		this.IsFavorite = IsFavorites;
		this.IsPickAlarm = IsPickAlarm;
		this.IsPromotion = IsPromotion;
		this.IsPickAlarmActive = IsPickAlarmActive;
	}

	public static OverlayFlag GetAnzeige() {
		OverlayFlag flag = new OverlayFlag();
		flag.IsAnzeige = true;
		return flag;
	}
	/**
	 * SealType and IsSealActive are not checked. The non-short-circuit & joins five negated flags,
	 * so a flag from GetAnzeige, whose IsAnzeige is true, returns false.
	 */
	public boolean IsAllFalse(){ return !IsFavorite &! IsPickAlarm &! IsPromotion &! IsPickAlarmActive &! IsAnzeige; };

}
