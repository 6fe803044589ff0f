/*
 * Runs a localized runtime-permission flow as a short-lived activity, and its result code reports
 * the user's choice. onCreate either forwards to MainActivity when UtilsWrapper reports no request
 * pending, or calls startWithLanguage. That call picks a language row and chooses between a
 * first-time prompt, a denied dialog, or finishing at once. PromptRunnable and RationaleRunnable
 * build their dialogs on the UI thread, and their buttons call requestPermissions.
 * onRequestPermissionsResult records each answer in UtilsWrapper flags and preferences, then
 * handlePermissions moves on to another rationale, a denied dialog or RESULT_OK. State is shared
 * through static fields that the helper classes read directly, so startWithLanguage must run
 * before any dialog is shown.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.StartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with no content view of its own; every screen it shows is an AlertDialog built on the
 * static activity. It sets RESULT_OK (-1) when nothing more is needed or the user declines to go
 * on. After a Settings button it sets RESULT_CANCELED (0) or RESULT_FIRST_USER (1), and after
 * Cancel in a dialog whose permissions still pass the state-1 check it sets -2.
 */
public class GamePermission extends Activity 
{
	/**
	 * Request code for every requestPermissions call made by this class, PromptRetryListener and
	 * RationaleRetryListener. onRequestPermissionsResult does not check it, so every request made
	 * on this activity gets the same handling.
	 */
	static final int PERM_REQUEST_CODE = 0;

/*0*/	static final int GP_SETTING = 0;
/*1*/	static final int GP_CANCEL = 1;
/*3*/	static final int GP_RETRY = 3;
/*4*/	static final int GP_DENIED = 4;
/*11*/	static final int GP_DESCRIPTION_EXIT = 11;
/*12*/	static final int GP_DENY_PHONE = 12;
/*13*/	static final int GP_DENY_STORAGE = 13;
/*14*/	static final int GP_DENY_LOCATION = 14;
/*15*/	static final int GP_DENY_SMS = 15;
/*16*/	public  static final int GP_DENY_CONTACTS = 16;
/*17*/	static final int GP_DESCRIPTION_CONTINUE = 17;
/*18*/	static final int GP_EXPLAIN_PHONE = 18;
/*19*/	static final int GP_EXPLAIN_STORAGE = 19;
/*20*/	static final int GP_EXPLAIN_LOCATION = 20;
/*21*/	static final int GP_EXPLAIN_SMS = 21;
/*22*/	public  static final int GP_EXPLAIN_CONTACTS = 22;
/*23*/	static final int GP_DESCRIPTION_ALLOW = 23;
/*24*/	static final int GP_CANNOT_GO_BACK = 24;
/*25*/	static final int GP_FIRST_EXPLAIN_PHONE = 25;
/*26*/	static final int GP_FIRST_EXPLAIN_STORAGE = 26;
/*27*/	static final int GP_FIRST_EXPLAIN_LOCATION = 27;
/*28*/	static final int GP_FIRST_EXPLAIN_SMS = 28;
/*29*/	public  static final int GP_FIRST_EXPLAIN_CONTACTS = 29;
/*30*/	static final int GP_REQUEST_TITLE = 30;
/*31*/	static final int GP_OK = 31;
/*33*/	static final int GP_DENY_CAMERA = 33;
/*34*/	static final int GP_EXPLAIN_CAMERA = 34;
/*35*/	static final int GP_FIRST_EXPLAIN_CAMERA = 35;
/*36*/	static final int GP_DENY_SMS_AND_PHONE = 36;
/*37*/	static final int GP_EXPLAIN_SMS_AND_PHONE = 37;
/*38*/	static final int GP_FIRST_EXPLAIN_SMS_AND_PHONE = 38;

	/**
	 * Row of textResourceIds used by every dialog. startWithLanguage sets it to the position of
	 * the chosen code in languageCodes, or 0 (English) when no code matches. The GP_ constants are
	 * column indexes into that row, so textResourceIds[languageIndex][GP_OK] reads entry 31 of the
	 * selected row.
	 */
	public static int languageIndex = 0;
	/**
	 * Codes compared against the normalized language string; position i selects row i of
	 * textResourceIds, so both arrays must keep the same 18-entry order. These are the game's own
	 * codes (SP for Spanish, KR, JP, SC for Simplified and CN for Traditional Chinese), which is
	 * why startWithLanguage remaps locale codes before searching.
	 */
	public static String [] languageCodes = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "BR", "PT", "RU", "PL", "TR", "AR", "TH", "VI", "SC", "ES_LATAM", "CN"}; 		// <-- IMPORTANT !!! This index should match the resources indexes !!!
	
	/**
	 * One row per language, each holding 39 string resource ids in the same column order. A new
	 * string must be added at the same position in every row, and a new GP_ constant must equal
	 * that position. Otherwise one language shows the wrong text or throws an out-of-range index.
	 */
	public static int [][] textResourceIds = {
		// ENGLISH
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_EN,
			R.string.GP_CANCEL_EN,
			R.string.GP_EXIT_EN,
			R.string.GP_RETRY_EN,
			R.string.GP_DENIED_EN,
			R.string.GP_DESCRIPTION_DENY_EN,
			R.string.GP_PHONE_EN,
			R.string.GP_STORAGE_EN,
			R.string.GP_LOCATION_EN,
			R.string.GP_SMS_EN,
			R.string.GP_CONTACTS_EN,
			R.string.GP_DESCRIPTION_EXIT_EN,
			R.string.GP_DENY_PHONE_EN,
			R.string.GP_DENY_STORAGE_EN,
			R.string.GP_DENY_LOCATION_EN,
			R.string.GP_DENY_SMS_EN,
			R.string.GP_DENY_CONTACTS_EN,
			R.string.GP_DESCRIPTION_CONTINUE_EN,
			R.string.GP_EXPLAIN_PHONE_EN,
			R.string.GP_EXPLAIN_STORAGE_EN,
			R.string.GP_EXPLAIN_LOCATION_EN,
			R.string.GP_EXPLAIN_SMS_EN,
			R.string.GP_EXPLAIN_CONTACTS_EN,
			R.string.GP_DESCRIPTION_ALLOW_EN,
			R.string.GP_CANNOT_GO_BACK_EN,
			R.string.GP_FIRST_EXPLAIN_PHONE_EN,
			R.string.GP_FIRST_EXPLAIN_STORAGE_EN,
			R.string.GP_FIRST_EXPLAIN_LOCATION_EN,
			R.string.GP_FIRST_EXPLAIN_SMS_EN,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_EN,
			R.string.GP_REQUEST_TITLE_EN,
			R.string.GP_OK_EN,
			R.string.GP_CAMERA_EN,
			R.string.GP_DENY_CAMERA_EN,
			R.string.GP_EXPLAIN_CAMERA_EN,
			R.string.GP_FIRST_EXPLAIN_CAMERA_EN,
			R.string.GP_DENY_SMS_AND_PHONE_EN,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_EN,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_EN
		},
		
		// FRENCH
		{													// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_FR,
			R.string.GP_CANCEL_FR,
			R.string.GP_EXIT_FR,
			R.string.GP_RETRY_FR,
			R.string.GP_DENIED_FR,
			R.string.GP_DESCRIPTION_DENY_FR,
			R.string.GP_PHONE_FR,
			R.string.GP_STORAGE_FR,
			R.string.GP_LOCATION_FR,
			R.string.GP_SMS_FR,
			R.string.GP_CONTACTS_FR,
			R.string.GP_DESCRIPTION_EXIT_FR,
			R.string.GP_DENY_PHONE_FR,
			R.string.GP_DENY_STORAGE_FR,
			R.string.GP_DENY_LOCATION_FR,
			R.string.GP_DENY_SMS_FR,
			R.string.GP_DENY_CONTACTS_FR,
			R.string.GP_DESCRIPTION_CONTINUE_FR,
			R.string.GP_EXPLAIN_PHONE_FR,
			R.string.GP_EXPLAIN_STORAGE_FR,
			R.string.GP_EXPLAIN_LOCATION_FR,
			R.string.GP_EXPLAIN_SMS_FR,
			R.string.GP_EXPLAIN_CONTACTS_FR,
			R.string.GP_DESCRIPTION_ALLOW_FR,
			R.string.GP_CANNOT_GO_BACK_FR,
			R.string.GP_FIRST_EXPLAIN_PHONE_FR,
			R.string.GP_FIRST_EXPLAIN_STORAGE_FR,
			R.string.GP_FIRST_EXPLAIN_LOCATION_FR,
			R.string.GP_FIRST_EXPLAIN_SMS_FR,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_FR,
			R.string.GP_REQUEST_TITLE_FR,
			R.string.GP_OK_FR,
			R.string.GP_CAMERA_FR,
			R.string.GP_DENY_CAMERA_FR,
			R.string.GP_EXPLAIN_CAMERA_FR,
			R.string.GP_FIRST_EXPLAIN_CAMERA_FR,
			R.string.GP_DENY_SMS_AND_PHONE_FR,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_FR,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_FR
		},

		// GERMAN
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_DE,
			R.string.GP_CANCEL_DE,
			R.string.GP_EXIT_DE,
			R.string.GP_RETRY_DE,
			R.string.GP_DENIED_DE,
			R.string.GP_DESCRIPTION_DENY_DE,
			R.string.GP_PHONE_DE,
			R.string.GP_STORAGE_DE,
			R.string.GP_LOCATION_DE,
			R.string.GP_SMS_DE,
			R.string.GP_CONTACTS_DE,
			R.string.GP_DESCRIPTION_EXIT_DE,
			R.string.GP_DENY_PHONE_DE,
			R.string.GP_DENY_STORAGE_DE,
			R.string.GP_DENY_LOCATION_DE,
			R.string.GP_DENY_SMS_DE,
			R.string.GP_DENY_CONTACTS_DE,
			R.string.GP_DESCRIPTION_CONTINUE_DE,
			R.string.GP_EXPLAIN_PHONE_DE,
			R.string.GP_EXPLAIN_STORAGE_DE,
			R.string.GP_EXPLAIN_LOCATION_DE,
			R.string.GP_EXPLAIN_SMS_DE,
			R.string.GP_EXPLAIN_CONTACTS_DE,
			R.string.GP_DESCRIPTION_ALLOW_DE,
			R.string.GP_CANNOT_GO_BACK_DE,
			R.string.GP_FIRST_EXPLAIN_PHONE_DE,
			R.string.GP_FIRST_EXPLAIN_STORAGE_DE,
			R.string.GP_FIRST_EXPLAIN_LOCATION_DE,
			R.string.GP_FIRST_EXPLAIN_SMS_DE,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_DE,
			R.string.GP_REQUEST_TITLE_DE,
			R.string.GP_OK_DE,
			R.string.GP_CAMERA_DE,
			R.string.GP_DENY_CAMERA_DE,
			R.string.GP_EXPLAIN_CAMERA_DE,
			R.string.GP_FIRST_EXPLAIN_CAMERA_DE,
			R.string.GP_DENY_SMS_AND_PHONE_DE,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_DE,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_DE
		},
			
		// ITALIAN
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_IT,
			R.string.GP_CANCEL_IT,
			R.string.GP_EXIT_IT,
			R.string.GP_RETRY_IT,
			R.string.GP_DENIED_IT,
			R.string.GP_DESCRIPTION_DENY_IT,
			R.string.GP_PHONE_IT,
			R.string.GP_STORAGE_IT,
			R.string.GP_LOCATION_IT,
			R.string.GP_SMS_IT,
			R.string.GP_CONTACTS_IT,
			R.string.GP_DESCRIPTION_EXIT_IT,
			R.string.GP_DENY_PHONE_IT,
			R.string.GP_DENY_STORAGE_IT,
			R.string.GP_DENY_LOCATION_IT,
			R.string.GP_DENY_SMS_IT,
			R.string.GP_DENY_CONTACTS_IT,
			R.string.GP_DESCRIPTION_CONTINUE_IT,
			R.string.GP_EXPLAIN_PHONE_IT,
			R.string.GP_EXPLAIN_STORAGE_IT,
			R.string.GP_EXPLAIN_LOCATION_IT,
			R.string.GP_EXPLAIN_SMS_IT,
			R.string.GP_EXPLAIN_CONTACTS_IT,
			R.string.GP_DESCRIPTION_ALLOW_IT,
			R.string.GP_CANNOT_GO_BACK_IT,
			R.string.GP_FIRST_EXPLAIN_PHONE_IT,
			R.string.GP_FIRST_EXPLAIN_STORAGE_IT,
			R.string.GP_FIRST_EXPLAIN_LOCATION_IT,
			R.string.GP_FIRST_EXPLAIN_SMS_IT,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_IT,
			R.string.GP_REQUEST_TITLE_IT,
			R.string.GP_OK_IT,
			R.string.GP_CAMERA_IT,
			R.string.GP_DENY_CAMERA_IT,
			R.string.GP_EXPLAIN_CAMERA_IT,
			R.string.GP_FIRST_EXPLAIN_CAMERA_IT,
			R.string.GP_DENY_SMS_AND_PHONE_IT,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_IT,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_IT
		},
			
		// SPANISH
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_ES,
			R.string.GP_CANCEL_ES,
			R.string.GP_EXIT_ES,
			R.string.GP_RETRY_ES,
			R.string.GP_DENIED_ES,
			R.string.GP_DESCRIPTION_DENY_ES,
			R.string.GP_PHONE_ES,
			R.string.GP_STORAGE_ES,
			R.string.GP_LOCATION_ES,
			R.string.GP_SMS_ES,
			R.string.GP_CONTACTS_ES,
			R.string.GP_DESCRIPTION_EXIT_ES,
			R.string.GP_DENY_PHONE_ES,
			R.string.GP_DENY_STORAGE_ES,
			R.string.GP_DENY_LOCATION_ES,
			R.string.GP_DENY_SMS_ES,
			R.string.GP_DENY_CONTACTS_ES,
			R.string.GP_DESCRIPTION_CONTINUE_ES,
			R.string.GP_EXPLAIN_PHONE_ES,
			R.string.GP_EXPLAIN_STORAGE_ES,
			R.string.GP_EXPLAIN_LOCATION_ES,
			R.string.GP_EXPLAIN_SMS_ES,
			R.string.GP_EXPLAIN_CONTACTS_ES,
			R.string.GP_DESCRIPTION_ALLOW_ES,
			R.string.GP_CANNOT_GO_BACK_ES,
			R.string.GP_FIRST_EXPLAIN_PHONE_ES,
			R.string.GP_FIRST_EXPLAIN_STORAGE_ES,
			R.string.GP_FIRST_EXPLAIN_LOCATION_ES,
			R.string.GP_FIRST_EXPLAIN_SMS_ES,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_ES,
			R.string.GP_REQUEST_TITLE_ES,
			R.string.GP_OK_ES,
			R.string.GP_CAMERA_ES,
			R.string.GP_DENY_CAMERA_ES,
			R.string.GP_EXPLAIN_CAMERA_ES,
			R.string.GP_FIRST_EXPLAIN_CAMERA_ES,
			R.string.GP_DENY_SMS_AND_PHONE_ES,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_ES,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES
		},
			
		// JAPANESE
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_JP,
			R.string.GP_CANCEL_JP,
			R.string.GP_EXIT_JP,
			R.string.GP_RETRY_JP,
			R.string.GP_DENIED_JP,
			R.string.GP_DESCRIPTION_DENY_JP,
			R.string.GP_PHONE_JP,
			R.string.GP_STORAGE_JP,
			R.string.GP_LOCATION_JP,
			R.string.GP_SMS_JP,
			R.string.GP_CONTACTS_JP,
			R.string.GP_DESCRIPTION_EXIT_JP,
			R.string.GP_DENY_PHONE_JP,
			R.string.GP_DENY_STORAGE_JP,
			R.string.GP_DENY_LOCATION_JP,
			R.string.GP_DENY_SMS_JP,
			R.string.GP_DENY_CONTACTS_JP,
			R.string.GP_DESCRIPTION_CONTINUE_JP,
			R.string.GP_EXPLAIN_PHONE_JP,
			R.string.GP_EXPLAIN_STORAGE_JP,
			R.string.GP_EXPLAIN_LOCATION_JP,
			R.string.GP_EXPLAIN_SMS_JP,
			R.string.GP_EXPLAIN_CONTACTS_JP,
			R.string.GP_DESCRIPTION_ALLOW_JP,
			R.string.GP_CANNOT_GO_BACK_JP,
			R.string.GP_FIRST_EXPLAIN_PHONE_JP,
			R.string.GP_FIRST_EXPLAIN_STORAGE_JP,
			R.string.GP_FIRST_EXPLAIN_LOCATION_JP,
			R.string.GP_FIRST_EXPLAIN_SMS_JP,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_JP,
			R.string.GP_REQUEST_TITLE_JP,
			R.string.GP_OK_JP,
			R.string.GP_CAMERA_JP,
			R.string.GP_DENY_CAMERA_JP,
			R.string.GP_EXPLAIN_CAMERA_JP,
			R.string.GP_FIRST_EXPLAIN_CAMERA_JP,
			R.string.GP_DENY_SMS_AND_PHONE_JP,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_JP,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_JP
		},
			
		// KOREAN
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_KR,
			R.string.GP_CANCEL_KR,
			R.string.GP_EXIT_KR,
			R.string.GP_RETRY_KR,
			R.string.GP_DENIED_KR,
			R.string.GP_DESCRIPTION_DENY_KR,
			R.string.GP_PHONE_KR,
			R.string.GP_STORAGE_KR,
			R.string.GP_LOCATION_KR,
			R.string.GP_SMS_KR,
			R.string.GP_CONTACTS_KR,
			R.string.GP_DESCRIPTION_EXIT_KR,
			R.string.GP_DENY_PHONE_KR,
			R.string.GP_DENY_STORAGE_KR,
			R.string.GP_DENY_LOCATION_KR,
			R.string.GP_DENY_SMS_KR,
			R.string.GP_DENY_CONTACTS_KR,
			R.string.GP_DESCRIPTION_CONTINUE_KR,
			R.string.GP_EXPLAIN_PHONE_KR,
			R.string.GP_EXPLAIN_STORAGE_KR,
			R.string.GP_EXPLAIN_LOCATION_KR,
			R.string.GP_EXPLAIN_SMS_KR,
			R.string.GP_EXPLAIN_CONTACTS_KR,
			R.string.GP_DESCRIPTION_ALLOW_KR,
			R.string.GP_CANNOT_GO_BACK_KR,
			R.string.GP_FIRST_EXPLAIN_PHONE_KR,
			R.string.GP_FIRST_EXPLAIN_STORAGE_KR,
			R.string.GP_FIRST_EXPLAIN_LOCATION_KR,
			R.string.GP_FIRST_EXPLAIN_SMS_KR,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_KR,
			R.string.GP_REQUEST_TITLE_KR,
			R.string.GP_OK_KR,
			R.string.GP_CAMERA_KR,
			R.string.GP_DENY_CAMERA_KR,
			R.string.GP_EXPLAIN_CAMERA_KR,
			R.string.GP_FIRST_EXPLAIN_CAMERA_KR,
			R.string.GP_DENY_SMS_AND_PHONE_KR,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_KR,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_KR
		},
			
		// BRAZILIAN
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_BR,
			R.string.GP_CANCEL_BR,
			R.string.GP_EXIT_BR,
			R.string.GP_RETRY_BR,
			R.string.GP_DENIED_BR,
			R.string.GP_DESCRIPTION_DENY_BR,
			R.string.GP_PHONE_BR,
			R.string.GP_STORAGE_BR,
			R.string.GP_LOCATION_BR,
			R.string.GP_SMS_BR,
			R.string.GP_CONTACTS_BR,
			R.string.GP_DESCRIPTION_EXIT_BR,
			R.string.GP_DENY_PHONE_BR,
			R.string.GP_DENY_STORAGE_BR,
			R.string.GP_DENY_LOCATION_BR,
			R.string.GP_DENY_SMS_BR,
			R.string.GP_DENY_CONTACTS_BR,
			R.string.GP_DESCRIPTION_CONTINUE_BR,
			R.string.GP_EXPLAIN_PHONE_BR,
			R.string.GP_EXPLAIN_STORAGE_BR,
			R.string.GP_EXPLAIN_LOCATION_BR,
			R.string.GP_EXPLAIN_SMS_BR,
			R.string.GP_EXPLAIN_CONTACTS_BR,
			R.string.GP_DESCRIPTION_ALLOW_BR,
			R.string.GP_CANNOT_GO_BACK_BR,
			R.string.GP_FIRST_EXPLAIN_PHONE_BR,
			R.string.GP_FIRST_EXPLAIN_STORAGE_BR,
			R.string.GP_FIRST_EXPLAIN_LOCATION_BR,
			R.string.GP_FIRST_EXPLAIN_SMS_BR,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_BR,
			R.string.GP_REQUEST_TITLE_BR,
			R.string.GP_OK_BR,
			R.string.GP_CAMERA_BR,
			R.string.GP_DENY_CAMERA_BR,
			R.string.GP_EXPLAIN_CAMERA_BR,
			R.string.GP_FIRST_EXPLAIN_CAMERA_BR,
			R.string.GP_DENY_SMS_AND_PHONE_BR,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_BR,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_BR
		},
			
		// PORTUGUESE
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_PT,
			R.string.GP_CANCEL_PT,
			R.string.GP_EXIT_PT,
			R.string.GP_RETRY_PT,
			R.string.GP_DENIED_PT,
			R.string.GP_DESCRIPTION_DENY_PT,
			R.string.GP_PHONE_PT,
			R.string.GP_STORAGE_PT,
			R.string.GP_LOCATION_PT,
			R.string.GP_SMS_PT,
			R.string.GP_CONTACTS_PT,
			R.string.GP_DESCRIPTION_EXIT_PT,
			R.string.GP_DENY_PHONE_PT,
			R.string.GP_DENY_STORAGE_PT,
			R.string.GP_DENY_LOCATION_PT,
			R.string.GP_DENY_SMS_PT,
			R.string.GP_DENY_CONTACTS_PT,
			R.string.GP_DESCRIPTION_CONTINUE_PT,
			R.string.GP_EXPLAIN_PHONE_PT,
			R.string.GP_EXPLAIN_STORAGE_PT,
			R.string.GP_EXPLAIN_LOCATION_PT,
			R.string.GP_EXPLAIN_SMS_PT,
			R.string.GP_EXPLAIN_CONTACTS_PT,
			R.string.GP_DESCRIPTION_ALLOW_PT,
			R.string.GP_CANNOT_GO_BACK_PT,
			R.string.GP_FIRST_EXPLAIN_PHONE_PT,
			R.string.GP_FIRST_EXPLAIN_STORAGE_PT,
			R.string.GP_FIRST_EXPLAIN_LOCATION_PT,
			R.string.GP_FIRST_EXPLAIN_SMS_PT,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_PT,
			R.string.GP_REQUEST_TITLE_PT,
			R.string.GP_OK_PT,
			R.string.GP_CAMERA_PT,
			R.string.GP_DENY_CAMERA_PT,
			R.string.GP_EXPLAIN_CAMERA_PT,
			R.string.GP_FIRST_EXPLAIN_CAMERA_PT,
			R.string.GP_DENY_SMS_AND_PHONE_PT,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_PT,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PT
		},
			
		// RUSSIAN
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_RU,
			R.string.GP_CANCEL_RU,
			R.string.GP_EXIT_RU,
			R.string.GP_RETRY_RU,
			R.string.GP_DENIED_RU,
			R.string.GP_DESCRIPTION_DENY_RU,
			R.string.GP_PHONE_RU,
			R.string.GP_STORAGE_RU,
			R.string.GP_LOCATION_RU,
			R.string.GP_SMS_RU,
			R.string.GP_CONTACTS_RU,
			R.string.GP_DESCRIPTION_EXIT_RU,
			R.string.GP_DENY_PHONE_RU,
			R.string.GP_DENY_STORAGE_RU,
			R.string.GP_DENY_LOCATION_RU,
			R.string.GP_DENY_SMS_RU,
			R.string.GP_DENY_CONTACTS_RU,
			R.string.GP_DESCRIPTION_CONTINUE_RU,
			R.string.GP_EXPLAIN_PHONE_RU,
			R.string.GP_EXPLAIN_STORAGE_RU,
			R.string.GP_EXPLAIN_LOCATION_RU,
			R.string.GP_EXPLAIN_SMS_RU,
			R.string.GP_EXPLAIN_CONTACTS_RU,
			R.string.GP_DESCRIPTION_ALLOW_RU,
			R.string.GP_CANNOT_GO_BACK_RU,
			R.string.GP_FIRST_EXPLAIN_PHONE_RU,
			R.string.GP_FIRST_EXPLAIN_STORAGE_RU,
			R.string.GP_FIRST_EXPLAIN_LOCATION_RU,
			R.string.GP_FIRST_EXPLAIN_SMS_RU,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_RU,
			R.string.GP_REQUEST_TITLE_RU,
			R.string.GP_OK_RU,
			R.string.GP_CAMERA_RU,
			R.string.GP_DENY_CAMERA_RU,
			R.string.GP_EXPLAIN_CAMERA_RU,
			R.string.GP_FIRST_EXPLAIN_CAMERA_RU,
			R.string.GP_DENY_SMS_AND_PHONE_RU,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_RU,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_RU
		},
			
		// POLISH
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_PL,
			R.string.GP_CANCEL_PL,
			R.string.GP_EXIT_PL,
			R.string.GP_RETRY_PL,
			R.string.GP_DENIED_PL,
			R.string.GP_DESCRIPTION_DENY_PL,
			R.string.GP_PHONE_PL,
			R.string.GP_STORAGE_PL,
			R.string.GP_LOCATION_PL,
			R.string.GP_SMS_PL,
			R.string.GP_CONTACTS_PL,
			R.string.GP_DESCRIPTION_EXIT_PL,
			R.string.GP_DENY_PHONE_PL,
			R.string.GP_DENY_STORAGE_PL,
			R.string.GP_DENY_LOCATION_PL,
			R.string.GP_DENY_SMS_PL,
			R.string.GP_DENY_CONTACTS_PL,
			R.string.GP_DESCRIPTION_CONTINUE_PL,
			R.string.GP_EXPLAIN_PHONE_PL,
			R.string.GP_EXPLAIN_STORAGE_PL,
			R.string.GP_EXPLAIN_LOCATION_PL,
			R.string.GP_EXPLAIN_SMS_PL,
			R.string.GP_EXPLAIN_CONTACTS_PL,
			R.string.GP_DESCRIPTION_ALLOW_PL,
			R.string.GP_CANNOT_GO_BACK_PL,
			R.string.GP_FIRST_EXPLAIN_PHONE_PL,
			R.string.GP_FIRST_EXPLAIN_STORAGE_PL,
			R.string.GP_FIRST_EXPLAIN_LOCATION_PL,
			R.string.GP_FIRST_EXPLAIN_SMS_PL,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_PL,
			R.string.GP_REQUEST_TITLE_PL,
			R.string.GP_OK_PL,
			R.string.GP_CAMERA_PL,
			R.string.GP_DENY_CAMERA_PL,
			R.string.GP_EXPLAIN_CAMERA_PL,
			R.string.GP_FIRST_EXPLAIN_CAMERA_PL,
			R.string.GP_DENY_SMS_AND_PHONE_PL,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_PL,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PL
		},
	
		// TURKISH
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_TR,
			R.string.GP_CANCEL_TR,
			R.string.GP_EXIT_TR,
			R.string.GP_RETRY_TR,
			R.string.GP_DENIED_TR,
			R.string.GP_DESCRIPTION_DENY_TR,
			R.string.GP_PHONE_TR,
			R.string.GP_STORAGE_TR,
			R.string.GP_LOCATION_TR,
			R.string.GP_SMS_TR,
			R.string.GP_CONTACTS_TR,
			R.string.GP_DESCRIPTION_EXIT_TR,
			R.string.GP_DENY_PHONE_TR,
			R.string.GP_DENY_STORAGE_TR,
			R.string.GP_DENY_LOCATION_TR,
			R.string.GP_DENY_SMS_TR,
			R.string.GP_DENY_CONTACTS_TR,
			R.string.GP_DESCRIPTION_CONTINUE_TR,
			R.string.GP_EXPLAIN_PHONE_TR,
			R.string.GP_EXPLAIN_STORAGE_TR,
			R.string.GP_EXPLAIN_LOCATION_TR,
			R.string.GP_EXPLAIN_SMS_TR,
			R.string.GP_EXPLAIN_CONTACTS_TR,
			R.string.GP_DESCRIPTION_ALLOW_TR,
			R.string.GP_CANNOT_GO_BACK_TR,
			R.string.GP_FIRST_EXPLAIN_PHONE_TR,
			R.string.GP_FIRST_EXPLAIN_STORAGE_TR,
			R.string.GP_FIRST_EXPLAIN_LOCATION_TR,
			R.string.GP_FIRST_EXPLAIN_SMS_TR,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_TR,
			R.string.GP_REQUEST_TITLE_TR,
			R.string.GP_OK_TR,
			R.string.GP_CAMERA_TR,
			R.string.GP_DENY_CAMERA_TR,
			R.string.GP_EXPLAIN_CAMERA_TR,
			R.string.GP_FIRST_EXPLAIN_CAMERA_TR,
			R.string.GP_DENY_SMS_AND_PHONE_TR,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_TR,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TR
		},
			
		// ARABIC
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_AR,
			R.string.GP_CANCEL_AR,
			R.string.GP_EXIT_AR,
			R.string.GP_RETRY_AR,
			R.string.GP_DENIED_AR,
			R.string.GP_DESCRIPTION_DENY_AR,
			R.string.GP_PHONE_AR,
			R.string.GP_STORAGE_AR,
			R.string.GP_LOCATION_AR,
			R.string.GP_SMS_AR,
			R.string.GP_CONTACTS_AR,
			R.string.GP_DESCRIPTION_EXIT_AR,
			R.string.GP_DENY_PHONE_AR,
			R.string.GP_DENY_STORAGE_AR,
			R.string.GP_DENY_LOCATION_AR,
			R.string.GP_DENY_SMS_AR,
			R.string.GP_DENY_CONTACTS_AR,
			R.string.GP_DESCRIPTION_CONTINUE_AR,
			R.string.GP_EXPLAIN_PHONE_AR,
			R.string.GP_EXPLAIN_STORAGE_AR,
			R.string.GP_EXPLAIN_LOCATION_AR,
			R.string.GP_EXPLAIN_SMS_AR,
			R.string.GP_EXPLAIN_CONTACTS_AR,
			R.string.GP_DESCRIPTION_ALLOW_AR,
			R.string.GP_CANNOT_GO_BACK_AR,
			R.string.GP_FIRST_EXPLAIN_PHONE_AR,
			R.string.GP_FIRST_EXPLAIN_STORAGE_AR,
			R.string.GP_FIRST_EXPLAIN_LOCATION_AR,
			R.string.GP_FIRST_EXPLAIN_SMS_AR,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_AR,
			R.string.GP_REQUEST_TITLE_AR,
			R.string.GP_OK_AR,
			R.string.GP_CAMERA_AR,
			R.string.GP_DENY_CAMERA_AR,
			R.string.GP_EXPLAIN_CAMERA_AR,
			R.string.GP_FIRST_EXPLAIN_CAMERA_AR,
			R.string.GP_DENY_SMS_AND_PHONE_AR,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_AR,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_AR
		},
			
		// THAI
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_TH,
			R.string.GP_CANCEL_TH,
			R.string.GP_EXIT_TH,
			R.string.GP_RETRY_TH,
			R.string.GP_DENIED_TH,
			R.string.GP_DESCRIPTION_DENY_TH,
			R.string.GP_PHONE_TH,
			R.string.GP_STORAGE_TH,
			R.string.GP_LOCATION_TH,
			R.string.GP_SMS_TH,
			R.string.GP_CONTACTS_TH,
			R.string.GP_DESCRIPTION_EXIT_TH,
			R.string.GP_DENY_PHONE_TH,
			R.string.GP_DENY_STORAGE_TH,
			R.string.GP_DENY_LOCATION_TH,
			R.string.GP_DENY_SMS_TH,
			R.string.GP_DENY_CONTACTS_TH,
			R.string.GP_DESCRIPTION_CONTINUE_TH,
			R.string.GP_EXPLAIN_PHONE_TH,
			R.string.GP_EXPLAIN_STORAGE_TH,
			R.string.GP_EXPLAIN_LOCATION_TH,
			R.string.GP_EXPLAIN_SMS_TH,
			R.string.GP_EXPLAIN_CONTACTS_TH,
			R.string.GP_DESCRIPTION_ALLOW_TH,
			R.string.GP_CANNOT_GO_BACK_TH,
			R.string.GP_FIRST_EXPLAIN_PHONE_TH,
			R.string.GP_FIRST_EXPLAIN_STORAGE_TH,
			R.string.GP_FIRST_EXPLAIN_LOCATION_TH,
			R.string.GP_FIRST_EXPLAIN_SMS_TH,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_TH,
			R.string.GP_REQUEST_TITLE_TH,
			R.string.GP_OK_TH,
			R.string.GP_CAMERA_TH,
			R.string.GP_DENY_CAMERA_TH,
			R.string.GP_EXPLAIN_CAMERA_TH,
			R.string.GP_FIRST_EXPLAIN_CAMERA_TH,
			R.string.GP_DENY_SMS_AND_PHONE_TH,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_TH,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TH
		},
			
		// VIETNAMESE
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_VI,
			R.string.GP_CANCEL_VI,
			R.string.GP_EXIT_VI,
			R.string.GP_RETRY_VI,
			R.string.GP_DENIED_VI,
			R.string.GP_DESCRIPTION_DENY_VI,
			R.string.GP_PHONE_VI,
			R.string.GP_STORAGE_VI,
			R.string.GP_LOCATION_VI,
			R.string.GP_SMS_VI,
			R.string.GP_CONTACTS_VI,
			R.string.GP_DESCRIPTION_EXIT_VI,
			R.string.GP_DENY_PHONE_VI,
			R.string.GP_DENY_STORAGE_VI,
			R.string.GP_DENY_LOCATION_VI,
			R.string.GP_DENY_SMS_VI,
			R.string.GP_DENY_CONTACTS_VI,
			R.string.GP_DESCRIPTION_CONTINUE_VI,
			R.string.GP_EXPLAIN_PHONE_VI,
			R.string.GP_EXPLAIN_STORAGE_VI,
			R.string.GP_EXPLAIN_LOCATION_VI,
			R.string.GP_EXPLAIN_SMS_VI,
			R.string.GP_EXPLAIN_CONTACTS_VI,
			R.string.GP_DESCRIPTION_ALLOW_VI,
			R.string.GP_CANNOT_GO_BACK_VI,
			R.string.GP_FIRST_EXPLAIN_PHONE_VI,
			R.string.GP_FIRST_EXPLAIN_STORAGE_VI,
			R.string.GP_FIRST_EXPLAIN_LOCATION_VI,
			R.string.GP_FIRST_EXPLAIN_SMS_VI,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_VI,
			R.string.GP_REQUEST_TITLE_VI,
			R.string.GP_OK_VI,
			R.string.GP_CAMERA_VI,
			R.string.GP_DENY_CAMERA_VI,
			R.string.GP_EXPLAIN_CAMERA_VI,
			R.string.GP_FIRST_EXPLAIN_CAMERA_VI,
			R.string.GP_DENY_SMS_AND_PHONE_VI,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_VI,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_VI
		},
			
		// SIMPLE CHINESE
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_SC,
			R.string.GP_CANCEL_SC,
			R.string.GP_EXIT_SC,
			R.string.GP_RETRY_SC,
			R.string.GP_DENIED_SC,
			R.string.GP_DESCRIPTION_DENY_SC,
			R.string.GP_PHONE_SC,
			R.string.GP_STORAGE_SC,
			R.string.GP_LOCATION_SC,
			R.string.GP_SMS_SC,
			R.string.GP_CONTACTS_SC,
			R.string.GP_DESCRIPTION_EXIT_SC,
			R.string.GP_DENY_PHONE_SC,
			R.string.GP_DENY_STORAGE_SC,
			R.string.GP_DENY_LOCATION_SC,
			R.string.GP_DENY_SMS_SC,
			R.string.GP_DENY_CONTACTS_SC,
			R.string.GP_DESCRIPTION_CONTINUE_SC,
			R.string.GP_EXPLAIN_PHONE_SC,
			R.string.GP_EXPLAIN_STORAGE_SC,
			R.string.GP_EXPLAIN_LOCATION_SC,
			R.string.GP_EXPLAIN_SMS_SC,
			R.string.GP_EXPLAIN_CONTACTS_SC,
			R.string.GP_DESCRIPTION_ALLOW_SC,
			R.string.GP_CANNOT_GO_BACK_SC,
			R.string.GP_FIRST_EXPLAIN_PHONE_SC,
			R.string.GP_FIRST_EXPLAIN_STORAGE_SC,
			R.string.GP_FIRST_EXPLAIN_LOCATION_SC,
			R.string.GP_FIRST_EXPLAIN_SMS_SC,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_SC,
			R.string.GP_REQUEST_TITLE_SC,
			R.string.GP_OK_SC,
			R.string.GP_CAMERA_SC,
			R.string.GP_DENY_CAMERA_SC,
			R.string.GP_EXPLAIN_CAMERA_SC,
			R.string.GP_FIRST_EXPLAIN_CAMERA_SC,
			R.string.GP_DENY_SMS_AND_PHONE_SC,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_SC,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_SC
		},
			
		// LATIN AMERICA SPANISH
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_ES_LATAM,
			R.string.GP_CANCEL_ES_LATAM,
			R.string.GP_EXIT_ES_LATAM,
			R.string.GP_RETRY_ES_LATAM,
			R.string.GP_DENIED_ES_LATAM,
			R.string.GP_DESCRIPTION_DENY_ES_LATAM,
			R.string.GP_PHONE_ES_LATAM,
			R.string.GP_STORAGE_ES_LATAM,
			R.string.GP_LOCATION_ES_LATAM,
			R.string.GP_SMS_ES_LATAM,
			R.string.GP_CONTACTS_ES_LATAM,
			R.string.GP_DESCRIPTION_EXIT_ES_LATAM,
			R.string.GP_DENY_PHONE_ES_LATAM,
			R.string.GP_DENY_STORAGE_ES_LATAM,
			R.string.GP_DENY_LOCATION_ES_LATAM,
			R.string.GP_DENY_SMS_ES_LATAM,
			R.string.GP_DENY_CONTACTS_ES_LATAM,
			R.string.GP_DESCRIPTION_CONTINUE_ES_LATAM,
			R.string.GP_EXPLAIN_PHONE_ES_LATAM,
			R.string.GP_EXPLAIN_STORAGE_ES_LATAM,
			R.string.GP_EXPLAIN_LOCATION_ES_LATAM,
			R.string.GP_EXPLAIN_SMS_ES_LATAM,
			R.string.GP_EXPLAIN_CONTACTS_ES_LATAM,
			R.string.GP_DESCRIPTION_ALLOW_ES_LATAM,
			R.string.GP_CANNOT_GO_BACK_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_PHONE_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_STORAGE_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_LOCATION_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_SMS_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_ES_LATAM,
			R.string.GP_REQUEST_TITLE_ES_LATAM,
			R.string.GP_OK_ES_LATAM,
			R.string.GP_CAMERA_ES_LATAM,
			R.string.GP_DENY_CAMERA_ES_LATAM,
			R.string.GP_EXPLAIN_CAMERA_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_CAMERA_ES_LATAM,
			R.string.GP_DENY_SMS_AND_PHONE_ES_LATAM,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_ES_LATAM,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES_LATAM
		},
			
		// TRADITIONAL CHINESE
		{														// <-- IMPORTANT !!! This index should match the language index !!!
			R.string.GP_SETTING_CN,
			R.string.GP_CANCEL_CN,
			R.string.GP_EXIT_CN,
			R.string.GP_RETRY_CN,
			R.string.GP_DENIED_CN,
			R.string.GP_DESCRIPTION_DENY_CN,
			R.string.GP_PHONE_CN,
			R.string.GP_STORAGE_CN,
			R.string.GP_LOCATION_CN,
			R.string.GP_SMS_CN,
			R.string.GP_CONTACTS_CN,
			R.string.GP_DESCRIPTION_EXIT_CN,
			R.string.GP_DENY_PHONE_CN,
			R.string.GP_DENY_STORAGE_CN,
			R.string.GP_DENY_LOCATION_CN,
			R.string.GP_DENY_SMS_CN,
			R.string.GP_DENY_CONTACTS_CN,
			R.string.GP_DESCRIPTION_CONTINUE_CN,
			R.string.GP_EXPLAIN_PHONE_CN,
			R.string.GP_EXPLAIN_STORAGE_CN,
			R.string.GP_EXPLAIN_LOCATION_CN,
			R.string.GP_EXPLAIN_SMS_CN,
			R.string.GP_EXPLAIN_CONTACTS_CN,
			R.string.GP_DESCRIPTION_ALLOW_CN,
			R.string.GP_CANNOT_GO_BACK_CN,
			R.string.GP_FIRST_EXPLAIN_PHONE_CN,
			R.string.GP_FIRST_EXPLAIN_STORAGE_CN,
			R.string.GP_FIRST_EXPLAIN_LOCATION_CN,
			R.string.GP_FIRST_EXPLAIN_SMS_CN,
			R.string.GP_FIRST_EXPLAIN_CONTACTS_CN,
			R.string.GP_REQUEST_TITLE_CN,
			R.string.GP_OK_CN,
			R.string.GP_CAMERA_CN,
			R.string.GP_DENY_CAMERA_CN,
			R.string.GP_EXPLAIN_CAMERA_CN,
			R.string.GP_FIRST_EXPLAIN_CAMERA_CN,
			R.string.GP_DENY_SMS_AND_PHONE_CN,
			R.string.GP_EXPLAIN_SMS_AND_PHONE_CN,
			R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_CN
		}
	};
	
	/**
	 * Set to true by both Settings buttons in showDeniedDialog just before the activity finishes;
	 * the Settings buttons launch no settings screen themselves, so this flag and the result code
	 * are what carry that choice out of the activity.
	 */
	public static boolean settingsOpened = false;
	/**
	 * The requested permissions still worth asking for, computed by startWithLanguage with state
	 * 0. handlePermissions, showDeniedDialog and RationaleRunnable all recompute from it rather
	 * than from the list a dialog was given, so it must be set before any of them runs. Null means
	 * nothing was missing at start.
	 */
	public static String [] pendingPermissions = null;
	/**
	 * This activity instance, stored in onCreate only when a request is pending. The runnables and
	 * dialogs use it as context and to post to the UI thread, so it must be non-null before any
	 * show*Dialog method is called.
	 */
	public static Activity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// With no pending request there is nothing to ask, so the activity relaunches the main
		// activity and closes itself without showing any dialog.
		if(!UtilsWrapper.permissionRequestPending)
		{
			Intent intent = new Intent();
			intent.putExtra("StartFromOutMem", "Yes");
			intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
			// NEW_TASK with CLEAR_TASK clears the task that MainActivity would join before
			// starting it, so the relaunch begins from an empty back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			StartActivity.startActivity(this, intent);
			finish();
			onDestroy();
		}
		else
		{
			// Published before any dialog work, since PromptRunnable, RationaleRunnable and
			// showDeniedDialog all read GamePermission.activity.
			activity = this;
			
	        Bundle extras = getIntent().getExtras();
			// The caller passes the permission names as a String array under the extra key
			// permission. If that array is absent, startWithLanguage receives null and returns
			// without showing a dialog or setting a result.
			String [] permissions = extras.getStringArray("permission");
			
			// Both languageIndex and pendingPermissions are set inside this call, so every later
			// text lookup and missing-permission check depends on it.
			startWithLanguage(permissions);
		}
	}
	
	/**
	 * Resolves the display language, computes pendingPermissions and chooses the first screen.
	 * There are three outcomes: the denied dialog when some missing permission can no longer be
	 * requested, the first-time prompt when every requested permission still allows a request, or
	 * RESULT_OK and finish otherwise. A null array returns at once.
	 */
	public void startWithLanguage(String [] permissions)
	{
		if(permissions != null)
		{
			// Default kept when neither the saved game language nor the device language yields a
			// usable code.
			String gameLang = "EN";

			// All preference and locale lookups share one try, so an exception anywhere in them,
			// including a null from getDeviceLanguage or getDeviceCountry, resets the language to
			// English instead of ending the activity.
			try
			{				
				// Get Preference
				String gLang = UtilsWrapper.getPreferenceString("save_game_language", "", this.getPackageName());
				// A saved game language wins over the device locale. After uppercasing, only ZH
				// and ZT are remapped (to SC and CN), so any other saved value must already match
				// an entry of languageCodes. For example, a saved es becomes ES, which is not in
				// the list, and the search below falls back to English.
				if (gLang != null && !gLang.equals("")) {
					gameLang = gLang.toUpperCase();
					if (gameLang.equals("ZH")) {
						gameLang = "SC";
					}
					if (gameLang.equals("ZT")) {
						gameLang = "CN";
					}
				}
				else
				{
					// Device-locale path: ISO codes that differ from the game's codes are
					// translated, for example ko to KR, ja to JP and es to SP.
					gameLang = UtilsWrapper.getDeviceLanguage().toUpperCase();
					if (gameLang.equals("KO")) {
						gameLang = "KR";
					}
					if (gameLang.equals("JA")) {
						gameLang = "JP";
					}
					// Chinese is split by device country: TW gives Traditional (CN), and every
					// other country gives Simplified (SC).
					if (gameLang.equals("ZH")) {
						gLang = UtilsWrapper.getDeviceCountry().toUpperCase();
						if (gLang.equals("TW")) {
							gameLang = "CN";
						} else {
							gameLang = "SC";
						}
					}
					if (gameLang.equals("ES")) {
						gameLang = "SP";
					}
					// EC is the only device value mapped to Latin American Spanish here; a device
					// reporting es gets SP whatever its country.
					if (gameLang.equals("EC")) {
						gameLang = "ES_LATAM";
					}
					// Portuguese becomes BR only when the device country is BR; any other country
					// keeps PT, which matches row 8.
					if (gameLang.equals("PT")) {
						if (UtilsWrapper.getDeviceCountry().toUpperCase().equals("BR")) {
							gameLang = "BR";
						}
					}
				}	
			}
			catch(Exception e)
			{
				gameLang = "EN";
			}
			
			// Linear search for an exact match; -1 marks no match so the English default below can
			// be applied.
			languageIndex = -1;
			for(int index = 0; index < languageCodes.length; ++index)
			{
				if(gameLang.equals(languageCodes[index]))
				{
					languageIndex = index;
					break;
				}	
			}
			
			// Any language without its own row, for example a device set to nl, shows English
			// text.
			if(languageIndex == -1)
			{
				languageIndex = 0;	//English set as default
			}
			
			pendingPermissions = null;
			// With state 0, a permission counts as missing when it is not granted and its
			// UtilsWrapper state is above 0.
			pendingPermissions = getMissingPermissions(permissions, 0);

			// The denied check runs on the missing subset. The prompt check below runs on the full
			// requested list, and the prompt receives that full list for its text and for the
			// request its OK button makes.
			if( (pendingPermissions != null) && !allowsRequest(pendingPermissions) )
			{
				showDeniedDialog(pendingPermissions);
			}
			else if(allowsRequest(permissions))
			{
				showPromptDialog(permissions);
			} 
			else 
			{
				// Reached when some requested permission is blocked (denied flag set, no
				// rationale) but either nothing is missing or every missing one can still be
				// asked; the caller gets RESULT_OK.
				this.setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Returns false as soon as one permission has its stored denied flag set and the system says
	 * no rationale should be shown, which follows a user's choice not to be asked again. The
	 * stored flag is needed because shouldShowRequestPermissionRationale is also false for a
	 * permission never requested. An empty array returns true.
	 */
	public boolean allowsRequest(String[] permissions)
	{
		// Check if there are denied permissions and is pending to show rationale dialog
		for(int i = 0; i < permissions.length; i++)
		{
			// Reads the flag written by onRequestPermissionsResult, using the same key and the
			// permission name as the third argument. It defaults to false for a permission never
			// answered here.
			boolean permissionDenied = UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, permissions[i]);

			if(!shouldShowRequestPermissionRationale(permissions[i]) && permissionDenied) 
			{
				// Won't display rational ever again, exit.
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Handles every permission result delivered to this activity, including those of the chained
	 * requests made below. Each recognized permission updates its UtilsWrapper flag and the stored
	 * denied flag as a pair, so allowsRequest sees the latest answer; names such as
	 * READ_EXTERNAL_STORAGE match no branch and are skipped. Empty arrays, as delivered for an
	 * interrupted request, go straight to handlePermissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{		
		// permissions and grantResults are parallel arrays, so grantResults[i] is the answer for
		// permissions[i].
		for(int i = 0; i < permissions.length; i++)
		{
			// Each of the six recognized permissions follows the same pattern: set the
			// UtilsWrapper flag from the grant result, then store the denied flag as its inverse.
			if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) 
				{
					UtilsWrapper.hasPhoneStatePermission = true;
				}
				else
				{
					UtilsWrapper.hasPhoneStatePermission = false;
				}
				
				// Storing the inverse means a later grant clears an earlier denial, which lets
				// allowsRequest permit asking again.
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasPhoneStatePermission, permissions[i]);
			}
			
			if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) 
				{
					UtilsWrapper.hasStoragePermission = true;
					
					//autorequest READ_EXTERNAL_STORAGE
					String[] permissionRequest = new String[1];
					permissionRequest[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
					// A granted write permission triggers a request for READ_EXTERNAL_STORAGE. Its
					// answer arrives in a later call of this method, where it matches none of
					// these branches.
					requestPermissions(permissionRequest, PERM_REQUEST_CODE);
					// Set to true when the request is sent, before the user has answered it.
					UtilsWrapper.hasReadStoragePermission = true;
				}
				else
				{
					UtilsWrapper.hasStoragePermission = false;
				}
				
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasStoragePermission, permissions[i]);
			}
			
			if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					UtilsWrapper.hasLocationPermission = true;
				}
				else
				{
					UtilsWrapper.hasLocationPermission = false;
				}
				
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasLocationPermission, permissions[i]);
			}
			
			if(permissions[i].equals(Manifest.permission.SEND_SMS))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					UtilsWrapper.hasSendSmsPermission = true;
									
					//autorequest READ_SMS and RECEIVE_SMS
					String[] permissionRequest = new String[2];
					permissionRequest[0] = Manifest.permission.READ_SMS;
					permissionRequest[1] = Manifest.permission.RECEIVE_SMS;
					// A granted SEND_SMS triggers one request for READ_SMS and RECEIVE_SMS
					// together. Both flags below are set when the request is sent, not from its
					// answer.
					requestPermissions(permissionRequest, PERM_REQUEST_CODE);
					UtilsWrapper.hasReadSmsPermission = true;
					UtilsWrapper.hasReceiveSmsPermission = true;
				}
				else
				{
					UtilsWrapper.hasSendSmsPermission = false;
				}
				
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasSendSmsPermission, permissions[i]);
			}
			
			if(permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					UtilsWrapper.hasAccountsPermission = true;
				}
				else
				{
					UtilsWrapper.hasAccountsPermission = false;
				}
				
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasAccountsPermission, permissions[i]);
			}
			
			if(permissions[i].equals(Manifest.permission.CAMERA))
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					UtilsWrapper.hasCameraPermission = true;
				}
				else
				{
					UtilsWrapper.hasCameraPermission = false;
				}
				
				UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasCameraPermission, permissions[i]);
			}
		}
		
		// Called once after the loop in every case, including right after a chained request has
		// been sent.
		handlePermissions();
	}
	
	/**
	 * Decides the next screen after a permission answer. It recomputes from pendingPermissions
	 * with state 0, not from the answered list. Example: pending {CAMERA, SEND_SMS}, and the user
	 * grants CAMERA but denies SEND_SMS without choosing not to be asked again. Missing is then
	 * {SEND_SMS}, a rationale is allowed, and the rationale dialog appears; with nothing missing
	 * the activity finishes with RESULT_OK.
	 */
	public void handlePermissions()
	{
		String [] missingPermissions = getMissingPermissions(pendingPermissions, 0);
		if(missingPermissions != null)
		{
			// All of the missing permissions must still allow a request for the rationale to
			// appear; one blocked permission sends every missing one to the denied dialog.
			if(allowsRequest(missingPermissions)) 
			{
				showRationaleDialog(missingPermissions);
			} 
			else 
			{
				showDeniedDialog(missingPermissions);
			}				
		} 
		else 
		{
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Returns the input permissions that are not yet granted and whose UtilsWrapper state is
	 * greater than the state argument, or null rather than an empty array when none qualify. Only
	 * the six permissions named below can be returned; any other name is dropped even if
	 * ungranted. A permission whose state is 1 is returned for state 0 but not for state 1. Order
	 * follows the input, and a name given twice is returned twice.
	 */
	public String [] getMissingPermissions(String [] permissions, int state)
	{
		List<String> requestedPermission = new ArrayList<String>();
		String[] missingPermissions = null;
		
		// Any exception during the checks is printed and the method returns null, the same value
		// it returns when nothing is missing.
		try
		{
			if(permissions != null)
			{
				for(String permission : permissions)
				{				
					// Granted permissions are skipped whatever their state value.
					if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					{
						// READ_PHONE_STATE
						if(permission.equals(Manifest.permission.READ_PHONE_STATE))
						{
							// The per-permission state values come from UtilsWrapper; this code
							// only compares them with the state argument.
							if(UtilsWrapper.phoneStatePermissionState > state)
							{
								requestedPermission.add(Manifest.permission.READ_PHONE_STATE);
							}
						}
						
						// WRITE_EXTERNAL_STORAGE
						if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if(UtilsWrapper.storageWritePermissionState > state)
							{
								requestedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
						}
						
						// ACCESS_COARSE_LOCATION
						if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
						{
							if(UtilsWrapper.locationPermissionState > state)
							{
								requestedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
							}
						}
						
						// SEND_SMS
						if(permission.equals(Manifest.permission.SEND_SMS))
						{
							if(UtilsWrapper.sendSmsPermissionState > state)
							{
								requestedPermission.add(Manifest.permission.SEND_SMS);
							}
						}
						
						// GET_ACCOUNTS
						if(permission.equals(Manifest.permission.GET_ACCOUNTS))
						{
							if(UtilsWrapper.accountsPermissionState > state)
							{
								requestedPermission.add(Manifest.permission.GET_ACCOUNTS);
							}
						}
						
						// CAMERA
						if(permission.equals(Manifest.permission.CAMERA))
						{
							if(UtilsWrapper.cameraPermissionState > state)
							{
								requestedPermission.add(Manifest.permission.CAMERA);
							}
						}
					}
				}
			}
			
			// The array is built only when the list is non-empty, which is how callers can test
			// the result against null.
			if (requestedPermission.size() > 0)
			{
				missingPermissions = requestedPermission.toArray(new String[requestedPermission.size()]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return missingPermissions;
	}
	
	public void showRationaleDialog(String [] requestedPermissions)
	{
		// Posted through the static activity so the dialog is built on the UI thread even when
		// called from a result callback.
		activity.runOnUiThread(new RationaleRunnable(this, requestedPermissions));
	}
	
	public void showPromptDialog(String [] requestedPermissions)
	{
		// The prompt's OK button makes the first requestPermissions call of the flow.
		activity.runOnUiThread(new PromptRunnable(this, requestedPermissions));
	}
	
	/**
	 * Shows one of two blocking dialogs, chosen by recomputing pendingPermissions with state 1 on
	 * the UI thread. If some permission passes that check, it shows the denied title with Settings
	 * (RESULT_CANCELED) and Cancel (-2). Otherwise it lists a deny text for each pending
	 * permission and offers Settings (RESULT_FIRST_USER) and Cancel (RESULT_OK).
	 */
	public void showDeniedDialog(final String [] requestedPermissions)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// State 1 is stricter than the state 0 used to build pendingPermissions, so the
				// result is a subset of it or null.
				String [] missingPermissions = getMissingPermissions(pendingPermissions, 1);
				// Toast text for the Back key; final so the anonymous key listeners can capture
				// it.
				final String toastMessage = activity.getString(textResourceIds[languageIndex][GP_CANNOT_GO_BACK]);
				
				// Set new title
			    TextView myTitleBar = new TextView(activity);				    
			    AlertDialog alertDialog = null;
			    
			    if (missingPermissions != null) 
			    {
				    myTitleBar.setText(activity.getString(textResourceIds[languageIndex][GP_DENIED]));
				    myTitleBar.setBackgroundColor(Color.GRAY);
				    myTitleBar.setPadding(10, 10, 10, 10);
				    myTitleBar.setGravity(Gravity.CENTER);
				    myTitleBar.setTextColor(Color.WHITE);
				    myTitleBar.setTextSize(20);
				    
				    // This dialog uses one fixed message rather than per-permission text.
				    String message = activity.getString(textResourceIds[languageIndex][GP_DESCRIPTION_EXIT]);
				    
					alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
					    .setPositiveButton(activity.getString(textResourceIds[languageIndex][GP_SETTING]), new DialogInterface.OnClickListener() 
					    {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								settingsOpened = true;
								// RESULT_CANCELED is 0; the Settings button in the other branch
								// uses RESULT_FIRST_USER (1), so the caller can tell which dialog
								// the choice came from.
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
					    })
					    .setNegativeButton(activity.getString(textResourceIds[languageIndex][GP_CANCEL]), new DialogInterface.OnClickListener()
					    {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// -2 is outside the Activity constants (RESULT_OK -1,
								// RESULT_CANCELED 0); RationaleCancelListener sets the same code.
								setResult(-2);
								finish();
							}
					    })
					    .setIcon(activity.getDrawable(R.drawable.icon))
					    .setCustomTitle(myTitleBar)
					    .setMessage(message)
					    .create();
					
					// Neither Back nor a touch outside can cancel it, so only the two buttons end
					// the dialog.
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
					
				    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    {
						@Override
				        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
					        if (keyCode == KeyEvent.KEYCODE_BACK)
					        {
					            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
					        }
					        
					        // Returning true for every key, not only Back, consumes all key events
					        // before the dialog's default handling; Back only shows the toast.
					        return true;
				        }
				    });
				    
				    alertDialog.show();
			    }
			    else
			    {
			    	String message = "";
			    	
			    	// With the combined SMS-and-phone flag set, one combined text replaces the
			    	// per-permission list.
			    	if(!UtilsWrapper.smsAndPhoneRequested) {
						for(int i = 0; i < pendingPermissions.length; ++i)
						{
					    	if(pendingPermissions[i].equals(Manifest.permission.READ_PHONE_STATE))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_PHONE]);
					    	}
					    	
					    	if(pendingPermissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_STORAGE]);
					    	}
					    	
					    	if(pendingPermissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_LOCATION]);
					    	}
					    	
					    	if(pendingPermissions[i].equals(Manifest.permission.SEND_SMS))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_SMS]);
					    	}
					    	
					    	if(pendingPermissions[i].equals(Manifest.permission.GET_ACCOUNTS))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_CONTACTS]);
					    	}

					    	if(pendingPermissions[i].equals(Manifest.permission.CAMERA))
					    	{
					    		message += activity.getString(textResourceIds[languageIndex][GP_DENY_CAMERA]);
					    	}
					    	
					    	// Two newlines after each pending permission keep every deny text, and
					    	// the continue text appended below, in separate paragraphs.
					    	message += "\n\n";	
					    }
					} else {
						message += activity.getString(textResourceIds[languageIndex][GP_DENY_SMS_AND_PHONE]);
					}
					
					message += activity.getString(textResourceIds[languageIndex][GP_DESCRIPTION_CONTINUE]);
					
				    
				    // The same grey, centered title style as the denied branch, with the request
				    // title instead.
				    myTitleBar.setText(activity.getString(textResourceIds[languageIndex][GP_REQUEST_TITLE]));
				    myTitleBar.setBackgroundColor(Color.GRAY);
				    myTitleBar.setPadding(10, 10, 10, 10);
				    myTitleBar.setGravity(Gravity.CENTER);
				    myTitleBar.setTextColor(Color.WHITE);
				    myTitleBar.setTextSize(20);
				    
				    alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
				    .setPositiveButton(activity.getString(textResourceIds[languageIndex][GP_SETTING]), new DialogInterface.OnClickListener() 
				    {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							settingsOpened = true;
							// RESULT_FIRST_USER (1) separates this Settings choice from the one in
							// the stricter dialog above.
							setResult(Activity.RESULT_FIRST_USER);
							finish();
						}
				    })
				    .setNegativeButton(activity.getString(textResourceIds[languageIndex][GP_CANCEL]), new DialogInterface.OnClickListener() 
				    {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Cancel here finishes with RESULT_OK, the same code as a completed
							// flow.
							setResult(Activity.RESULT_OK);
							finish();
						}
				    }).setIcon(activity.getDrawable(R.drawable.icon)).setCustomTitle(myTitleBar).setMessage(message).create();
				    
				    // Not cancelable by Back or outside touch; the key listener below also
				    // consumes every key.
				    alertDialog.setCancelable(false);
				    alertDialog.setCanceledOnTouchOutside(false);
				    
				    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    {
						@Override
				        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
					        if (keyCode == KeyEvent.KEYCODE_BACK)
					        {
					            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
					        }
					        
					        return true;
				        }
				    });
					
					alertDialog.show();
			    }
			}
		});
	}
}
