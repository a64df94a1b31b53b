/*
 * Defines the schema of the encrypted database. SQLiteOpenHelper calls onCreate only when the
 * database file does not exist yet, and createTables then issues one CREATE TABLE each for
 * HCE_CARD, HCE_CONFIG, HCE_LUK, HCE_PROCESS, HCE_RISK_PARAM, HCE_SECRET_KEY and
 * HCE_TRANS_VRIFY_LOG. Every table starts with an _id INTEGER PRIMARY KEY AUTOINCREMENT column.
 * All other columns are plain TEXT, INTEGER or BLOB, with no NOT NULL, UNIQUE, foreign keys or
 * indexes.
 */
package com.hb.hce.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class HceDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Fixed at version 1 with no cursor factory; DBManager passes the name "hb_hce" and opens the
	 * file through getWritableDatabase(password).
	 */
	public HceDatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	/**
	 * Runs once, for a new file only; an installed database never comes through here again, so
	 * column changes in createTables do not reach databases that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Empty, so raising the version number would only be recorded, with no change to any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 不做升级处理
	}

	private void createTables(SQLiteDatabase db) {
		// Columns line up one to one with CardRecord's fields. cl_supported and rl_supported are
		// INTEGER here while the record holds them as Boolean, and cvm_reset_timeout is INTEGER to
		// match its Integer field.
		db.execSQL(
				new StringBuffer()
						.append("CREATE TABLE \"HCE_CARD\" (")
						.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
						.append(",\"token_pan\" TEXT")
						.append(",\"card_type\" TEXT")
						.append(",\"card_pan\" TEXT")
						.append(",\"valid_date\" TEXT")
						.append(",\"expiry_date\" TEXT")
						.append(",\"card_logo\" TEXT")
						.append(",\"nickname\" TEXT")
						.append(",\"luk_url\" TEXT")
						.append(",\"profile_version\" TEXT")
						.append(",\"dc_id\" TEXT")
						.append(",\"cl_supported\" INTEGER")
						.append(",\"rl_supported\" INTEGER")
						.append(",\"status\" TEXT")
						.append(",\"atc\" TEXT")
						.append(",\"aid\" TEXT")
						.append(",\"ppse_fci\" TEXT")
						.append(",\"payment_fci\" TEXT")
						.append(",\"pan_5a\" TEXT")
						.append(",\"pan_seq_number_5f34\" TEXT")
						.append(",\"cardholder_name_5f20\" TEXT")
						.append(",\"app_expiry_date_5f24\" TEXT")
						.append(",\"app_effective_date_5f25\" TEXT")
						.append(",\"aip_82\" TEXT")
						.append(",\"track2_equivalent_data_57\" TEXT")
						.append(",\"app_label_50\" TEXT")
						.append(",\"app_usage_control_9f07\" TEXT")
						.append(",\"issuer_country_code_5f28\" TEXT")
						.append(",\"card_product_info_9f63\" TEXT")
						.append(",\"issuer_data_9f10\" TEXT")
						.append(",\"app_currency_code_9f51\" TEXT")
						.append(",\"available_offspendingamount_9f5d\" TEXT")
						.append(",\"pdol_9f38\" TEXT")
						.append(",\"cvm_quota_9f6b\" TEXT")
						.append(",\"second_app_currency_code_df71\" TEXT")
						.append(",\"card_add_process_9f68\" TEXT")
						.append(",\"card_trans_quali_9f6c\" TEXT").append(",\"tag_9f19\" TEXT")
						.append(",\"tag_9f27\" TEXT").append(",\"seq_counter\" TEXT")
						.append(",\"cvm_8e\" TEXT")
						.append(",\"cvm_reset_timeout\" INTEGER")
						.append(",\"cardholder_validators\" TEXT")
						.append(");").substring(0));

		// With no UNIQUE on config_name, HceConfigDao must delete before inserting to keep one
		// value per name.
		db.execSQL(
				new StringBuffer()
						.append("CREATE TABLE \"HCE_CONFIG\" (")
						.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
						.append(",\"config_name\" TEXT")
						.append(",\"config_value\" TEXT").append(");").substring(0));

		// Mirrors LukRecord: its seven byte-array fields are BLOB columns and its String fields
		// are TEXT.
		db.execSQL(
				new StringBuffer()
						.append("CREATE TABLE \"HCE_LUK\" (")
						.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
						.append(",\"token_pan\" TEXT").append(",\"luk_id\" TEXT")
						.append(",\"atc\" TEXT").append(",\"effect_date\" TEXT")
						.append(",\"expiry_date\" TEXT")
						.append(",\"luk_info\" BLOB").append(",\"rfu\" BLOB")
						.append(",\"cryptogram_version_no\" BLOB")
						.append(",\"derivation_key_index\" BLOB")
						.append(",\"session_key\" BLOB")
						.append(",\"luk_dispersion_param\" BLOB")
						.append(",\"mac\" BLOB").append(",\"status\" TEXT")
						.append(",\"reason\" TEXT").append(");").substring(0));

		// process_date and process_count are INTEGER, so they sort and compare as numbers, unlike
		// the TEXT columns.
		db.execSQL(
				new StringBuffer()
						.append("CREATE TABLE \"HCE_PROCESS\" (")
						.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
						.append(",\"token_pan\" TEXT")
						.append(",\"process_type\" TEXT")
						.append(",\"proof_url\" TEXT")
						.append(",\"process_extra\" TEXT")
						.append(",\"process_date\" INTEGER")
						.append(",\"process_count\" INTEGER")
						.append(");").substring(0));

		// Holds numeric parameters only, all as INTEGER, with nothing that ties a row to a card.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE \"HCE_RISK_PARAM\" (")
				.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
				.append(",\"luk_upd_cycle_before_expiry\" INTEGER")
				.append(",\"luk_max_threshold\" INTEGER")
				.append(",\"luk_upd_threshold\" INTEGER")
				.append(",\"allow_termminated\" INTEGER")
				.append(");").substring(0));

		// Secrets are looked up by secret_name and stored as raw bytes in a BLOB.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE \"HCE_SECRET_KEY\" (")
				.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
				.append(",\"secret_name\" TEXT")
				.append(",\"secret_value\" BLOB").append(");").substring(0));

		// All three trans_ columns are TEXT, so timestamps and atc values here compare as strings,
		// not as numbers.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE \"HCE_TRANS_VRIFY_LOG\" (")
				.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ")
				.append(",\"token_pan\" TEXT")
				.append(",\"trans_timestamp\" TEXT")
				.append(",\"trans_unpredicable_number\" TEXT")
				.append(",\"trans_atc\" TEXT")
				.append(");").substring(0));

	}
}
