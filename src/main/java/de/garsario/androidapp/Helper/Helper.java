/*
 * Builds request query strings and image, frame and thermometer URLs for server calls, orders
 * product result lists by seal, and formats prices, distances, validity messages and screen
 * measurements. All members are static and most are independent. Some hold shared state: three
 * rotation counters decide which of the three image base addresses the next picture URL uses, so
 * URLs built one after another are spread across the servers. SortShowData fills the shared map
 * dic, lets GetObjBack and getSealsNumber pick entries from it, and then clears it and resets
 * firstLoop so the next sort starts fresh.
 */
package de.garsario.androidapp.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Model.ShoppingObj;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Helper {
	/**
	 * Created on the first PriceFormat call and reused after that; it uses the default locale's
	 * decimal separator.
	 */
	private static DecimalFormat twoplaces;
	/**
	 * Scratch map for one SortShowData run: each input item maps to true while it is still
	 * unplaced and to false once GetObjBack has returned it.
	 */
	private static Map<ResponsAllClass, Boolean> dic = new HashMap<ResponsAllClass, Boolean>();
	/**
	 * Number of favourite gold items still to be placed before any gold item may be taken; set
	 * from getSealsNumber on the first GetObjBack call of a sort.
	 */
	private static int mGold = 0;
	private static int mSilverBronze = 0;
	/**
	 * True until GetObjBack has counted the favourites for the current sort; SortShowData sets it
	 * back to true when it finishes.
	 */
	private static boolean firstLoop = true;
	
	/**
	 * Appended to every thermometer URL after the price and seal parameters.
	 */
	public static String ThermometerSizes = "&maxWidth=144&maxHeight=165&showSavingsBar=false";
	
	public static boolean StringIsNullOrEmpty(String str)
	{
		// The null check runs first, so trim is never called on null; whitespace-only input such
		// as "  " counts as empty.
		if(str == null || str.trim().length() == 0 || str.equals(""))
			return true;
		else
			return false;
	}

    public static boolean IsUserAutentificad(Activity act)
    {
        // a failure while reading the token is not treated as "not authenticated"
        boolean back = true;
        try
        {
            // An empty or whitespace-only token counts the same as a missing one.
            if(Helper.StringIsNullOrEmpty(AppObject.Instance().getToken(act)))
                back = false;
        }
        catch(Exception e)
        {
            Helper.errorLogging(e, "Helper/IsUserAutentificad", act);
        }
        return back;
    }
	
	public static String getPath(HttpsServiceParameter parameter){
		// The parameters are joined as given, without URL encoding, so values containing & or =
		// are passed through unchanged.
		return parameter.Url.toString() + "?" + ParametereString(parameter.ParameterList);
	}
	
	/**
	 * Joins the map as key=value pairs separated by &, in the map's iteration order; a null value
	 * appears as the text null, and any exception gives an empty string.
	 */
	public static String ParametereString(Map<String, Object> par)
	{
		String back = "";
		
		try
		{
			Iterator<Map.Entry<String, Object>> it = par.entrySet().iterator();
		    StringBuilder builder = new StringBuilder();
		    
		    while (it.hasNext()) {
		        Map.Entry<String, Object> pairs = it.next();
		        builder.append(pairs.getKey());
		        builder.append('=');
		        builder.append(pairs.getValue());
		        if (it.hasNext()) {
		            builder.append('&');
		        }
		    }
		    back = builder.toString();
		}
		catch(Exception e)
		{
			Log.e("Helper", "ParametereString(): " + e.getMessage());
		}    
	    
	    return back;
	}

    /**
     * Unlike ParametereString, this encodes each key and value as form data in UTF-8, so {q: "a
     * b"} becomes q=a+b; a null value throws here because it has no catch.
     */
    public static String getQuery(Map<String, Object> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : params.entrySet())
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }
	
	/**
	 * Builds a key=value&... string like ParametereString, but cuts the latitude value to 6
	 * characters and the longitude and filter values to 5, so near-identical positions give the
	 * same string.
	 */
	public static String ParametereForFileSave(Map<String, Object> par)
	{
		String back = "";
		try
		{
            String obj2str = "";
			Iterator<Map.Entry<String, Object>> it = par.entrySet().iterator();
		    StringBuilder builder = new StringBuilder();
		    
		    while (it.hasNext()) {
		        Map.Entry<String, Object> pairs = it.next();
		        // coordinates and filter are shortened to keep the saved key short
		        if(pairs.getKey() == "latitude")
		        {
		        	// For example, 52.520008 becomes 52.520.
		        	if(pairs.getValue().toString().length() > 6)
		        		obj2str = pairs.getValue().toString().substring(0, 6);
		        	else
		        		obj2str = pairs.getValue().toString();
		        }
		        else if(pairs.getKey() == "longitude")
		        {
		        	// For example, 13.404954 becomes 13.40.
		        	if(pairs.getValue().toString().length() > 5)
		        		obj2str = pairs.getValue().toString().substring(0, 5);
		        	else
		        		obj2str = pairs.getValue().toString();
		        }
		        else if(pairs.getKey() == "filter")
		        {
		        	if(pairs.getValue().toString().length() > 5)
		        		obj2str = pairs.getValue().toString().substring(0, 5);
		        	else
		        		obj2str = pairs.getValue().toString();
		        }
		        else
		        	obj2str = pairs.getValue().toString();
		        builder.append(pairs.getKey());
		        builder.append('=');
		        builder.append(obj2str);
		        if (it.hasNext()) {
		            builder.append('&');
		        }
		    }
		    back = builder.toString();
		}
		catch(Exception e)
		{
			Log.e("Helper", "ParametereForFileSave(): " + e.getMessage());
		}
		return back;
	}
	
	public static String GetPicPath(String markerName){
		return AppObject.MAIN_PIC_ADRESS_1 + "Marker?markerName=" + markerName;
	}
	
	public static String GetPicPath(ChildInfo ci, AppEnum.PicQuality picQ){
		// Always uses the first base address; this overload does not advance any rotation counter.
		return AppObject.MAIN_PIC_ADRESS_1 + "ProductImageOrFrame?productId=" + ci.getRefId() + GetImgParam(picQ);
	}
	
	/**
	 * Shared by the SmallPriceShort, SmallPrice and ResponsAllClass overloads, so consecutive
	 * calls across all three move through addresses 1, 2, 3, 1, and so on.
	 */
	private static int basePathCount = 0;

    public static String GetPicPath(SmallPriceShort sps, AppEnum.PicQuality picQ)
    {
        String back = "";
        String bp = AppObject.MAIN_PIC_ADRESS_1;
        try
        {
            // rotate over the three image servers
            if(basePathCount > 2)
                basePathCount = 0;
            if(basePathCount == 0)
                bp = AppObject.MAIN_PIC_ADRESS_1;
            if(basePathCount == 1)
                bp = AppObject.MAIN_PIC_ADRESS_2;
            if(basePathCount == 2)
                bp = AppObject.MAIN_PIC_ADRESS_3;

            // A frame URL needs all four frame fields; if the path is empty or any of page, media
            // id or promotion number is negative, the plain product image URL is built instead.
            if(sps.imgPath.equals("") || sps.page <= -1 || sps.medId <= -1 || sps.promNr <= -1)
            {
                back =  bp + "ProductImageOrFrame?productId=" + sps.PrdId + GetImgParam(picQ);
            }
            else
                back = bp + "Frame?imagePath=" + sps.imgPath + "&page=" + sps.page + "&mediaId=" + sps.medId + "&promotionNumber=" + sps.promNr + GetImgParam(picQ);

            // The counter is not advanced when an exception is thrown above, and the method then
            // returns an empty string.
            basePathCount++;
        }
        catch(Exception e){
            Log.e("Helper/GetPicPath", e.getMessage());
        }

        return back;
    }
	
	public static String GetPicPath(SmallPrice spc, AppEnum.PicQuality picQ){
		// Calls the three-argument overload with noFrame set to false.
		return GetPicPath(spc, picQ, false);
	}
	
	public static String GetPicPath(SmallPrice spc, AppEnum.PicQuality picQ, Boolean noFrame){
		String back = "";
		String bp = AppObject.MAIN_PIC_ADRESS_1;
		// Gives the literal text true or false for the noFrame query parameter.
		String nfp = noFrame == true ? "true" : "false";
		try
		{
			if(basePathCount > 2)
				basePathCount = 0;
			if(basePathCount == 0)
				bp = AppObject.MAIN_PIC_ADRESS_1;
			if(basePathCount == 1)
				bp = AppObject.MAIN_PIC_ADRESS_2;
			if(basePathCount == 2)
				bp = AppObject.MAIN_PIC_ADRESS_3;

            if(spc.imagePath.equals("") || spc.page <= -1 || spc.mediaId <= -1 || spc.promotionNumber <= -1)
            {
                // Without frame data, this asks for the product image at the user's location,
                // passing the latitude, longitude and search distance from AppObject.
                back =  bp + "ProductImageOrFrameAtLocation?productId=" + spc.ProductId + GetImgParam(picQ) + "&latitude=" + AppObject.Instance().getLatitude() + "&longitude=" + AppObject.Instance().getLongitude() + "&perimeter=" + AppObject.Instance().getDistance() + "&noFrame=" + nfp;
            }
            else
                back = bp + "Frame?imagePath=" + spc.imagePath + "&page=" + spc.page + "&mediaId=" + spc.mediaId + "&promotionNumber=" + spc.promotionNumber + GetImgParam(picQ);

            basePathCount++;
		}
		catch(Exception e){
			Log.e("Helper/GetPicPath", e.getMessage());
		}
		
		return back;
	}
	
	public static String GetPicPath(ResponsAllClass rac, AppEnum.PicQuality picQ)
	{
		String back = "";
        String bp = AppObject.MAIN_PIC_ADRESS_1;
		try
		{
            if(basePathCount > 2)
                basePathCount = 0;
            if(basePathCount == 0)
                bp = AppObject.MAIN_PIC_ADRESS_1;
            if(basePathCount == 1)
                bp = AppObject.MAIN_PIC_ADRESS_2;
            if(basePathCount == 2)
                bp = AppObject.MAIN_PIC_ADRESS_3;

            // Same frame-or-product choice as the other overloads, using the short field names of
            // ResponsAllClass.
            if(rac.iPth.equals("") || rac.pg <= -1 || rac.mId <= -1 || rac.pNr <= -1)
            {
                back =  bp + "ProductImageOrFrame?productId=" + rac.PId + GetImgParam(picQ);
            }
            else
                back = bp + "Frame?imagePath=" + rac.iPth + "&page=" + rac.pg + "&mediaId=" + rac.mId + "&promotionNumber=" + rac.pNr + GetImgParam(picQ);
            basePathCount++;
		}
		catch(Exception e){
			Log.e("Helper/GetPicPath", e.getMessage());
		}
		return back;
	}
	
	/**
	 * A separate rotation counter for plain media paths, so these calls do not shift the
	 * product-image rotation.
	 */
	private static int basePicPathCount = 0;
	public static String GetPicPath(String imgPath, AppEnum.PicQuality picQ){
		String back = "";
		String bp = AppObject.MAIN_PIC_ADRESS_1;
		try
		{
			if(basePicPathCount > 2)
				basePicPathCount = 0;
			if(basePicPathCount == 0)
				bp = AppObject.MAIN_PIC_ADRESS_1;
			if(basePicPathCount == 1)
				bp = AppObject.MAIN_PIC_ADRESS_2;
			if(basePicPathCount == 2)
				bp = AppObject.MAIN_PIC_ADRESS_3;
            // An empty path still advances the counter but returns an empty string; page is always
            // 1.
            if(!StringIsNullOrEmpty(imgPath))
            {
                back = bp + "Media?imagePath=" + imgPath + "&page=" + 1 + GetImgParam(picQ);
            }
            basePicPathCount++;
		}
		catch(Exception e){	}
		return back;
	}
	
	/**
	 * Its own counter for ResponsMedia URLs, which rotate separately from both the other groups.
	 */
	private static int basePicPath2Count = 0;
	public static String GetPicPath(ResponsMedia medC, AppEnum.PicQuality picQ){
		String back = "";
		String bp = AppObject.MAIN_PIC_ADRESS_1;
		try
		{
			if(basePicPath2Count > 2)
				basePicPath2Count = 0;
			if(basePicPath2Count == 0)
				bp = AppObject.MAIN_PIC_ADRESS_1;
			if(basePicPath2Count == 1)
				bp = AppObject.MAIN_PIC_ADRESS_2;
			if(basePicPath2Count == 2)
				bp = AppObject.MAIN_PIC_ADRESS_3;
            // Both a non-empty path and a media id of zero or more are needed; otherwise the
            // result is an empty string.
            if(!StringIsNullOrEmpty(medC.imgPath) && medC.medId > -1)
            {
                back = bp + "Media?imagePath=" + medC.imgPath + "&page=" + 1 + GetImgParam(picQ);
            }
            basePicPath2Count++;
		}
		catch(Exception e){	}
		return back;
	}
	
	public static String GetPicPath(int productId, boolean noFrame, AppEnum.PicQuality picQ)
	{
		// noFrame is concatenated directly, which gives true or false in the URL.
		String nfp = "&latitude=" + AppObject.Instance().getLatitude() + "&longitude=" + AppObject.Instance().getLongitude() + "&perimeter=" + AppObject.Instance().getDistance() + "&noFrame=" + noFrame;
		return AppObject.MAIN_PIC_ADRESS_1 + "ProductImageOrFrameAtLocation?productId=" + productId + GetImgParam(picQ) + nfp;
	}
	
	public static String GetThermometerPath(ResponsAllClass rac)
	{
		String back = "";
		try
		{
			// Builds the price thermometer request from the object's price, its minimum, maximum
			// and average prices, its seal flags and its span price.
			String preis = AppObject.MAIN_PIC_ADRESS_1 + "Thermometer?price=" + rac.V / rac.U;
			preis = preis + "&min=" + rac.Min;
			preis = preis + "&max=" + rac.Max;
			preis = preis + "&avg=" + rac.Avg;
			
			if(rac.getPriceProdType() != AppEnum.PriceType.PromotionPrice && !rac.HGS && !rac.HSS && !rac.HBS)
				preis = preis + "&seal=None";
			
			if(!rac.HGS && !rac.HSS && !rac.HBS)
				preis = preis + "&seal=None";
			
			if(rac.HGS)
				preis = preis + "&seal=Gold";
			if(rac.HSS)
				preis = preis + "&seal=Silver";
			if(rac.HBS)
				preis = preis + "&seal=Bronze";
			
			// The span price is sent only when it is positive.
			if(rac.SPr > 0)
				preis = preis + "&spanPrice=" + rac.SPr;
			
			back = preis + ThermometerSizes;
			
		}
		catch(Exception e){}
		return back;
	}
	
	public static String GetImgParam(AppEnum.PicQuality picQ)
	{
		// Maps each quality level to a maximum width and height; an unlisted or null level gets
		// the low-quality size, 135 by 135.
		if(picQ == AppEnum.PicQuality.low)
            return "&maxWidth=135&maxHeight=135&fill=true";
		else if(picQ == AppEnum.PicQuality.medium)
            return "&maxWidth=200&maxHeight=280&fill=true";
		else if(picQ == AppEnum.PicQuality.high)
            return "&maxWidth=480&maxHeight=640&fill=true";
		else if(picQ == AppEnum.PicQuality.high560)
            return "&maxWidth=560&maxHeight=560&fill=true";
		else if(picQ == AppEnum.PicQuality.superhigh)
			return "&maxWidth=960&maxHeight=1280&fill=true";
		else
			return "&maxWidth=135&maxHeight=135&fill=true";
	}
	
	/**
	 * Returns the items in a display order where every fifth position, starting at the first,
	 * prefers a gold-seal item and the other positions prefer a non-gold item, with favourites of
	 * each kind placed before the rest.
	 */
	public static ArrayList<ResponsAllClass> SortShowData(ArrayList<ResponsAllClass> deb)
	{
		ArrayList<ResponsAllClass> data = new ArrayList<ResponsAllClass>();
		
		try
		{
			for (ResponsAllClass responsAllClass : deb) {
				// Items that are equal as map keys collapse into one entry, so the result can be
				// shorter than the input.
				dic.put(responsAllClass, true);
			}

			// every fifth slot prefers a gold seal, the others prefer silver/bronze
			int akt = 0;
			// Each pass places at most one item; if neither kind is left, nothing is added for
			// that pass. For example, 2 gold and 6 other items come out in the order G S S S S G S
			// S.
			for (int i = 0; i < deb.size(); i++) {
				ResponsAllClass back;
				if(akt == 0)
				{
					back = GetObjBack(AppEnum.SealEnum.GoldSeal);
					if(back != null)
						data.add(back);
					else
					{
						back = GetObjBack(AppEnum.SealEnum.SilverSeal);
						if(back != null)
							data.add(back);
					}
					akt++;
				}
				else
				{
					back = GetObjBack(AppEnum.SealEnum.SilverSeal);
					if(back != null)
						data.add(back);
					else
					{
						back = GetObjBack(AppEnum.SealEnum.GoldSeal);
						if(back != null)
							data.add(back);
					}
					akt++;
					// akt runs 0, 1, 2, 3, 4 and then resets, so the gold preference comes back
					// every five items.
					if(akt >= 5)
						akt = 0;
				}
               
			}
		}
		catch(Exception e){Log.e("Helper/SortShowData", e.getMessage());}
		
		// Resets the shared state even after an exception, so the next call counts favourites
		// again and starts with an empty map.
		firstLoop = true;
		if(dic != null)
			dic.clear();
		
		return data;
	}
	
	/**
	 * Returns the next unplaced item of the requested kind, or null if none is left. SilverSeal
	 * means any item without a gold seal. Within each kind, the order follows the HashMap's
	 * iteration order.
	 */
	private static ResponsAllClass GetObjBack(AppEnum.SealEnum se)
	{
		if(firstLoop)
		{
			Map<Integer, Integer> sealMap = getSealsNumber();	
				
			// getSealsNumber returns at most one entry, with the key holding the favourite gold
			// count and the value holding the favourite non-gold count. If the map is empty, the
			// loop does not run and both counts keep their earlier values.
			for (Map.Entry<Integer, Integer> tmp : sealMap.entrySet()) {
				mGold = tmp.getKey();
				mSilverBronze = tmp.getValue();
			}
			firstLoop = false;
		}
		
		ResponsAllClass re = null;
		
		try
		{
			if(dic.size() > 0)
			{
				for (Map.Entry<ResponsAllClass, Boolean> tmp : dic.entrySet()) {
					if(se == AppEnum.SealEnum.GoldSeal && tmp.getKey().HGS && tmp.getValue())
					{
						// Once all favourite gold items have been placed, any available gold item
						// may be taken.
						if(mGold <= 0)
						{
							tmp.setValue(false);
							re = tmp.getKey();
							break;
						}
						else
						{
							// favorites are taken first while some are left
							if(tmp.getKey().IsPF)
							{
								tmp.setValue(false);
								re = tmp.getKey();
								mGold--;
								break;
							}
						}
					}
					else if(se == AppEnum.SealEnum.SilverSeal && !tmp.getKey().HGS && tmp.getValue())
					{
						// Same rule for non-gold items: favourites first, while mSilverBronze is
						// above zero.
						if(mSilverBronze <= 0)
						{
							tmp.setValue(false);
							re = tmp.getKey();
							break;
						}
						else
						{
							if(tmp.getKey().IsPF)
							{
								tmp.setValue(false);
								re = tmp.getKey();
								mSilverBronze--;
								break;
							}
						}
					}
				}
			}	
		}
		catch(Exception e)
		{
			Log.e("Helper/GetObjBack", e.getMessage());
		}
		return re;
	}
	
	/**
	 * Counts the favourite items in dic, split into gold-seal items and all others, and packs both
	 * numbers into one map entry.
	 */
	private static Map<Integer, Integer> getSealsNumber()
	{
		Map<Integer, Integer> sealMap = new HashMap<Integer, Integer>();
		try
		{
			if(dic.size() > 0)
			{	
				int mGoldVar = 0;
				int mSilverBronzeVar = 0;
				
				Iterator<Map.Entry<ResponsAllClass, Boolean>> it = dic.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<ResponsAllClass, Boolean> pairs = it.next();
						
					if(pairs.getKey().IsPF)
					{
						if(pairs.getKey().HGS)
						{
							mGoldVar++;
						}
						else
						{
							mSilverBronzeVar++;
						}
					}
				}
				sealMap.put(mGoldVar, mSilverBronzeVar);		
			}
		}
		catch(Exception e)
		{
			Log.e("Helper/GetObjBack", e.getMessage());
		}
		return sealMap;
	}
	
	/**
	 * Uses the default date pattern dd.MM.yyyy.
	 */
	public static String validDaysFromProduct(Activity act, String von, String bis){
		return validDaysFromProduct(act, von, bis, "");
	}
	
	/**
	 * Picks a localized message for a validity period from start date von to end date bis, using
	 * today's date. Either date empty gives an empty string.
	 */
	public static String validDaysFromProduct(Activity act, String von, String bis, String format)
	{
		String nachricht = "";
		try
		{
			if(!von.equals("") && !bis.equals(""))
			{
				SimpleDateFormat sdf;
				if(StringIsNullOrEmpty(format))
					sdf = new SimpleDateFormat("dd.MM.yyyy");
				else
					sdf = new SimpleDateFormat(format);
				
				Date bisDate = null;
				Date vonDate = null;
				try {
					// If a date fails to parse, it stays null, the compareTo below throws, and the
					// outer catch returns an empty message.
					bisDate = sdf.parse(bis);
				} catch (ParseException e) {
					Log.e("Helper/valDaysFrProd_1", e.getMessage());
				}
				try {
					vonDate = sdf.parse(von);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("Helper/valDaysFrProd_2", e.getMessage());
				}
				
				Date akt = new Date();

				// Despite its name, bisCompare compares now with the start date and endCompare
				// compares now with the end date.
				int bisCompare = akt.compareTo(vonDate);
				int endCompare = akt.compareTo(bisDate);
				
				Calendar calVon = Calendar.getInstance();
				calVon.setTime(vonDate);
				
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(bisDate);				
				
				Calendar calAkt = Calendar.getInstance();
				// Setting only the year, month and day keeps the current time of day, so akMli is
				// now, while the parsed dates are at midnight.
				calAkt.set(calAkt.get(Calendar.YEAR), calAkt.get(Calendar.MONTH), calAkt.get(Calendar.DAY_OF_MONTH));
				
				long vonMil = calVon.getTimeInMillis();
				long endMil = calEnd.getTimeInMillis();
				long akMli = calAkt.getTimeInMillis();
				
				if(bisCompare > 0 && endCompare < 0) // Angebot bereits gültig
				{
					long diff = endMil - akMli;
					long daysUntil = diff / (24 * 60 * 60 * 1000);
					// Integer division drops the partial day, and 2 is added. For example, if the
					// end date is 3 days ahead and it is 10:00, the difference is 2 days and 14
					// hours, which gives 2, and the message shows 4.
					nachricht = replaceNumberInString(act.getResources().getString(R.string.noch_x_tage_gueltig), daysUntil + 2);
				}
				// Now is past the end date's midnight by a full day or more, so the end date has
				// gone by.
				if(bisCompare > 0 && endCompare > 0 && akMli - endMil >= 24 * 60 * 60 * 1000) // Angebot nicht mehr gültig
				{
					nachricht = act.getResources().getString(R.string.nicht_mehr_gueltig);
				}
				
				// Now lies within the end date itself, which is less than one day after its
				// midnight.
				if(bisCompare > 0 && endCompare > 0 && akMli - endMil < 24 * 60 * 60 * 1000)
				{
					nachricht = act.getResources().getString(R.string.nur_noch_heute_gueltig);
				}
				if(bisCompare < 0 && endCompare < 0) // Angebot noch nicht gültig
				{
					// A start date equal to the end date means a one-day offer.
					boolean zweitag = bis.equals(von);
					long diff = vonMil - akMli;
					// For a start tomorrow, at 10:00 the difference is 14 hours, which gives 0.
					// For a start the day after tomorrow, it gives 1.
					long daysUntil = diff / (24 * 60 * 60 * 1000);


					if(daysUntil == 0 && zweitag) // nur morgen
						nachricht = act.getResources().getString(R.string.nur_morgen_gueltig);
					if(daysUntil  == 1 && zweitag) // nur übermorgen
						nachricht = act.getResources().getString(R.string.nur_uebermorgen_gueltig);
					if(daysUntil > 1)
					{
						// Once raised, the value is at least 3, so the checks for 0 and 1 below no
						// longer match.
						daysUntil = daysUntil + 1;
						nachricht = replaceNumberInString(act.getResources().getString(R.string.in_x_tage_gueltig), daysUntil);
					}
					if(daysUntil == 0 && !zweitag) // ab morgen
						nachricht = act.getResources().getString(R.string.ab_morgen_gueltig);
					if(daysUntil  == 1 && !zweitag) // in 2 Tagen gültig
					{
						daysUntil = daysUntil + 1;
						nachricht = replaceNumberInString(act.getResources().getString(R.string.in_x_tage_gueltig), daysUntil);
					}
				}
			}
		}
		catch(Exception e){
			Log.e("Helper/valDaysFrProd", e.getMessage());
		}
		return nachricht;
	}
	
	private static String replaceNumberInString(String input, long number)
	{
		String back = "";
		
		// Replaces every $ in the resource text with the number, for example "noch $ Tage" with 4.
		back = input.replace("$", number + "");
		
		return back;
	}
	
	
	public static float convertPixelsToDp(float px, Context context){
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // 160 dpi is the baseline where 1 dp equals 1 px. At 320 dpi, 100 px becomes 50 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	public static float convertDpToPixel(float dp, Context context){
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // The reverse of convertPixelsToDp: at 480 dpi, 10 dp becomes 30 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	public static int convertPriceTypeToListEntryType(AppEnum.PriceType pt)
	{
		int back = AppEnum.ListEntryType.Unknown.getValue();
		if(pt == AppEnum.PriceType.Unknown)
			back = AppEnum.ListEntryType.Unknown.getValue();
		else if(pt == AppEnum.PriceType.PromotionPrice)
			back = AppEnum.ListEntryType.Promotion.getValue();
		else if(pt == AppEnum.PriceType.OffPrice)
			back = AppEnum.ListEntryType.Shelfprice.getValue();
		else if(pt == AppEnum.PriceType.ShelfPrice)
			back = AppEnum.ListEntryType.Shelfprice.getValue();
		else if(pt == AppEnum.PriceType.Product)
			back = AppEnum.ListEntryType.Product.getValue();
		else
			back = AppEnum.ListEntryType.Unknown.getValue();
		return back;
	}

    public static boolean isTablet(Activity act)
    {
        boolean back = false;

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Works out the screen diagonal in inches from the pixel counts and the physical dpi. For
        // example, 1080 by 1920 at 420 dpi gives about 5.2 inches, which is not a tablet.
        double x = Math.pow(dm.heightPixels/dm.ydpi,2);
        double y = Math.pow(dm.widthPixels/dm.xdpi,2);
        double screenInches = Math.sqrt(x+y);

        // Screens of 6.5 inches or more count as tablets.
        if(screenInches >= 6.5d)
        {
            back = true;
        }
        else
        {
            back = false;
        }



        return back;
    }

    public static String getDeviceResolution(Activity act)
    {
        String back = "";
        try
        {
            int density= getDensity(act);
            String type;

            // Maps the exact densityDpi value to a bucket name. Any value not listed, including
            // 160 and the 0 that getDensity returns on failure, falls to MDPI.
            switch (density) {
                case 120:
                    type = "LDPI";
                    break;
                case 213:
                    type = "TVDPI";
                    break;
                case 240:
                    type = "HDPI";
                    break;
                case 260:
                    type = "DENSITY_260";
                    break;
                case 280:
                    type = "DENSITY_280";
                    break;
                case 300:
                    type = "DENSITY_300";
                    break;
                case 320:
                    type = "XHDPI";
                    break;
                case 340:
                    type = "DENSITY_340";
                    break;
                case 360:
                    type = "DENSITY_360";
                    break;
                case 400:
                    type = "DENSITY_400";
                    break;
                case 420:
                    type = "XHDPI_420";
                    break;
                case 440:
                    type = "DENSITY_440";
                    break;
                case 480:
                    type = "XXHDPI";
                    break;
                case 640:
                    type = "XXXHDPI";
                    break;
                default:
                    type = "MDPI";
            }

            back = type;
        }
        catch(Exception e){}

        return back;
    }

    public static int getDensity(Activity act)
    {
        int back = 0;
        try
        {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Stays 0 if reading the display metrics throws.
            back = metrics.densityDpi;
        }
        catch(Exception e)
        {

        }
        return back;
    }
	
	public static String PriceFormat(double d){
		if(twoplaces == null)
		{
			twoplaces = new DecimalFormat("0.00");
		}
		return twoplaces.format(d);
	}
	
	public static String CalculateShoppingLSume(ArrayList<ShoppingObj> obs)
	{
		double sum = 0;
		// Items with a price of zero or less are skipped. For example, 2 × 1.25 plus 1 × 0.99
		// gives 3.49, formatted through PriceFormat.
		for (ShoppingObj so : obs) {
			if(so.Price > 0)
			{
				sum = sum + so.Price * so.Count;
			}
		}
		
		return Helper.PriceFormat(sum);
	}

    public static String createFilterString(ArrayList<String> nl)
    {
        String backFilterString = "";

        // Empty entries are dropped and every kept entry ends with a semicolon, so ["a", "", "b"]
        // gives "a;b;".
        for (String fi : nl) {
            if(!fi.equals(""))
            {
                backFilterString = backFilterString + fi + ";";
            }
        }

        return backFilterString;
    }
	
	public static String DistanceUnit(int dist)
	{
		String back = "";
		
		DecimalFormat formatier = new DecimalFormat("#0.0");
		
		// Below 1000 the meter count is shown as is, for example 850 m. From 1000 up, it is shown
		// in kilometers with one decimal, for example 1234 gives 1.2 km, using the locale's
		// separator.
		if(dist < 1000)//meter
		{
			back = dist + " m";
		}
		else
		{
			double valForm = dist;
			valForm = valForm / 1000d;
			back = formatier.format(valForm) + " km";
		}
		
		return back;
	}

	
	public static <T> String Join(ArrayList<T> s, String delimiter) 
	{
        StringBuilder builder = new StringBuilder();
        
        int size = s.size();
        
        // An empty list gives an empty string. ["a", "b", "c"] with ", " gives "a, b, c".
        if(size > 0){
        	builder.append(s.get(0).toString());
        }
      
        for(int i = 1; i < size; i++) 
        {
            builder.append(delimiter + s.get(i).toString());
        }

        return builder.toString();
    }
	
	public static String FavoritNameModify(ResponsAllClass rac, TextView tw, Resources r){
		// Uses the product-info variant, which allows longer names.
		return FavoritNameModify(rac, tw, r, true);
	}
	
	/**
	 * Returns the display name, cut short when needed, and also styles the given TextView:
	 * favourites are blue and bold and get a * in their ellipsis, while other names are black and
	 * normal.
	 */
	public static String FavoritNameModify(ResponsAllClass rac, TextView tw, Resources r, boolean productInfo)
	{
		String back = rac.PFN;
		
		if(rac.IsPF)
		{
			if(productInfo)
			{
				// Favourite names are cut to 25 characters in product info and to 15 elsewhere;
				// non-favourite names are always cut at 25.
				if(rac.PFN.length() > 25)
					back = rac.PFN.substring(0, 25) + "*..";
			}
			else
			{
				if(rac.PFN.length() > 15)
					back = rac.PFN.substring(0, 15) + " *..";
			}
			tw.setTextColor(r.getColor(R.color.backgroundYpiBlue));
			tw.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			if(rac.PFN.length() > 25)
				back = rac.PFN.substring(0, 25) + "...";
			tw.setTextColor(r.getColor(R.color.black));
			tw.setTypeface(null, Typeface.NORMAL);
		}
		
		return back;
	}
	
	public static String GetPriceInterval(double min, double max){
		
		DecimalFormat formatier = new DecimalFormat("0.00");

		// The checks run in order. (0, 0) gives -,--, (1.5, 1.5) gives 1.50, (1, 2) gives 1.00 -
		// 2.00, and if only one side is positive, only that side is shown.
		if(min <= 0 && max <= 0)
			return "-,--";
		else if(min == max)
			return formatier.format(min);
		else if(min > 0 && max > 0)
			return formatier.format(min) + " - " + formatier.format(max);
		else if(min > 0)
			return "" + formatier.format(min);
		else
			return "" + formatier.format(max);
	}
	
	public static int CalculateNrOfColumns(Context con, float elementWidth)
	{
		DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
		// The screen width in dp.
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		
		// The 0.13 lets a fraction of 0.87 or more count as a whole column. For example, 390 dp
		// with 100 dp elements gives 3.9 + 0.13, which is 4 columns, while 411 dp with 160 dp
		// elements gives 2.
		int columns = (int)(dpWidth / elementWidth + 0.13f);

		return columns;
	}

	public static void errorLogging(Exception e, String activity, Activity act)
	{
	}

	public static void errorLogging(Throwable e, String activity, Activity act)
	{
	}

}
