/*
 * Serializable compact store record with ids, counts, favorite, pick alarm and advertising flags,
 * address text and coordinates. All of them are preset by its constructor.
 */
package de.garsario.androidapp.Model.Store;

import java.io.Serializable;

public class QuickStore implements Serializable {
	public int StId, ResId, ResGId, ResSC, Dist, FavPrdCou, FavStoC, PrC, GSC, SSC, BSC, CouC, AddC, MedC;
	public boolean IsSFav, IsSPAl, IsPAlAct, IsAdt;
	public String CkID, ResN, City, IcName, Str, Zip;
	public double Lat, Lng;

	/**
	 * Ids, ResGId, Dist, Lat and Lng start at -1 and every count at 0. All text starts empty and
	 * every flag false, including FavOrSimSt, which is declared below.
	 */
	public QuickStore(){
		CkID = "";

		FavOrSimSt = false;

		ResId = -1;
		ResN = "";

		ResGId = -1;
		PrC = 0;
		GSC = 0;
		SSC = 0;
		BSC = 0;
		FavStoC = 0;
		CouC = 0;
		AddC = 0;
		MedC = 0;
		ResSC = 0;

		IsSFav = false;
		IsSPAl = false;
		IsAdt = false;

		IcName = "";
		Zip = "";
		Str = "";
		City = "";
		Dist = -1;

		IsPAlAct = false;
		FavPrdCou = 0;
		StId = -1;
		Lat = -1;
		Lng = -1;
	}

	public boolean FavOrSimSt;
}
