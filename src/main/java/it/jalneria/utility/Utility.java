/*
 * Static helpers for an Android app: email and text patterns, typefaces, copying assets to
 * external storage, free-space and folder checks, OpenGL texture loading, conversion between
 * dd-MM-yyyy and yyyy-MM-dd date strings, custom toasts, decimal rounding and formatting, zip and
 * unzip, scaling an image read through a content uri, SMS-default checks and discount arithmetic.
 * The methods keep no shared mutable state and can be called in any order. A few work by calling
 * each other: the resource texture loader draws into a bitmap and hands it to the bitmap loader,
 * and the folder zipper recurses through subfolders with a fixed prefix length. Two nested classes
 * add a timed progress dialog and a date-picker fragment.
 */
package it.jalneria.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.Telephony;
import android.speech.SpeechRecognizer;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.launcherDemo.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class Utility {

	/**
	 * Single shared instance returned by getInstance; the class has no instance fields, so every
	 * caller gets the same stateless object.
	 */
	private static final Utility INSTANCE = new Utility();
	public static final int REQUESTICON = 1;
	/**
	 * Compiled once and reused by matchMailAddress, so each check avoids recompiling the
	 * expression.
	 */
	private static final Pattern rfc2822 = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * The same expression as rfc2822, kept as text for code that needs the raw pattern.
	 */
	public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	public static Utility getInstance() {
		return INSTANCE;
	}

	/**
	 * matches() requires the whole string to fit: a local part of letters, digits, '_', '-' or
	 * '+', optional dot-separated groups, '@', a domain, and a last label of at least two letters.
	 * A '+' is accepted only before the first dot of the local part.
	 */
	public static boolean matchMailAddress(String address) {
		return rfc2822.matcher(address).matches();
	}

	/**
	 * Maps codes 1 to 4 to a built-in family and style: 1 bold sans serif, 2 bold serif, 3 bold
	 * default, 4 plain monospace. Any other code leaves tp null, and null is returned.
	 */
	public static Typeface getTypeFace(Context context, int typetype) {
		Typeface tp = null;
		switch (typetype) {
		case 1:
			tp = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			break;
		case 2:
			tp = Typeface.create(Typeface.SERIF, Typeface.BOLD);
			break;
		case 3:
			tp = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
			break;
		case 4:
			tp = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
			break;

		}
		return tp;
	}

	/**
	 * Font file paths relative to the app's assets folder; nothing in this class loads them.
	 */
	public static final String FONTS_FREE_FONTS = "fonts/free_font.ttf";
	public static final String FONTS_TYPE_COMICS = "fonts/comics2.ttf";
	public static final String FONTS_TYP_ACTION = "fonts/action2.ttf";
	public static final String FONTS_TYP_MADFONT = "fonts/madfont.ttf";
	public static final String FONTS_TYP_FELTTIP = "fonts/madfont.ttf";
	public static final String FONTS_TYP_SOUVENI = "fonts/souveni3.ttf";
	public static final String FONTS_TYP_BOOKMAN = "fonts/bookman.ttf";
	
	
	// THEMES
	public static final int THEMEBLUE = 1;
	public static final int THEMEGREEN = 2;
	public static final int THEMESAND = 3;
	public static final int THEMEDARK = 4;
	public static final int THEMEMAGENTA = 5;
	public static final int THEMEVIOLET = 6;
	public static final int THEMEFUCHSIA = 7;
	public static final int THEMEPINK = 8;
	public static final int THEMEBRONW = 9;
	/**
	 * Gray takes 0, so the theme codes cover 0 through 9 without gaps.
	 */
	public static final int THEMEGRAY = 0;

	public static final String EMAIL = "email";
	public static final String LANG = "lang";
	public static final String NOTE = "note";
	public static final String DATAEXP = "dataexp";
	public static final String CODICON = "codicon";
	public static final String SPEAKREC = "speakrec";
	public static final String PREF_THEME = "theme";
	public static final String PREF_TEXT_SIZE = "texsize";
	public static final String PREF_TEXT_COLOR = "preftextcolor";
	public static final String PREF_TEXT_SMSSIZE = "texsmssize";
	// ICONS OPTIONS
	public static final String CHKTIME = "chktime";
	public static final String CHKBATTERY = "chkbattery";
	public static final String CHKSIGNAL = "chksignal";
	public static final String CHKCALENDAR = "chkcalendar";
	public static final String CHKALARM = "chkalarm";
	public static final String REC = "rec";
	public static final String LOGIN = "login";
	public static final String SMS = "sms";
	public static final String CONTACT = "contac";
	public static final String NOTIF = "notif";
	public static final String HOME_APPS = "homeapps";
	public static final String LISTHOME = "listhome";
	public static final String PREF_MY_OBJECT = "pref_my_object";

	public static final String PASSWORD = "password";
	/**
	 * Holds the same text as PASSWORD, so code using either constant gets the identical value.
	 */
	public static final String PW = "password";

	public static final String VOCALSUPPORT = "vocalsupport";
	public static final String VOICECALL = "voicecall";
	public static final String VOCALKEYBOAR = "vocalkeybord";

	public static final String TIME_OFF = "timeoff";
	public static final String TIME_ON = "timeon";
	public static final String PREF_COL_MENU = "colmenu";

	public static final String CONFIDENCE = "confidence";

	public static final String NUM_CALL = "numcall";

	public static final String VIEW_APPS = "viewapps";

	public static final String VIEW = "view";
	public static final String TOOLBAR = "toolbar";
	public static final String ISWIFI = "iswf";
	public static final String ISSILENT = "issilent";
	public static final String ISVIBRATE = "isvibrate";
	public static final String ISSPEAKER = "ispeaker";
	public static final String ALLOWSTANDARD = "allowstandard";

	public static final String DIR_FILES = "files";
	public static final String DIR_DB = "db";
	public static final String ADDRESS = "address";

	public static final String BODY = "body";
	public static final String SMSID = "smsid";

	public static final String SOS = "sosdata";

	public static final String SMSFOLDER = "smsfolder";
	public static final String READSMS = "readsms";

	// for freeform
	public static final String INVERTFOREGROUND = "invertforeground";
	public static final String ISFREEFORM = "isFreeForm";
	public static final String ISSTATUS_BAR = "statusbar";

	/**
	 * Nested classes form a union of digits, ASCII letters and whitespace; with matches() a string
	 * passes only if it is non-empty and made solely of those characters.
	 */
	public static final String EXP_ALPHANUMERIC = "[[0-9a-zA-Z][\\s]]+";

	/**
	 * Copia un file dalla directory assets/ all-interno dell'apk su una
	 * directory della memory card
	 * 
	 * @param pPackageName
	 *            nome della directory di destinazione su memory card
	 * @param pFileName
	 *            nome del file da utilizzare sia come nome della sorgente che
	 *            come nome di destinazione
	 * @return true se la copia riesce, false altrimenti
	 */
	public static boolean CopyAssets(Context pContext, String pPackageName,
			String pFileName) {
		// Reads pFileName from the APK assets and writes it to <external
		// storage>/<pPackageName>/<pFileName>, creating the folder first. Any exception ends in
		// false after logging.
		AssetManager assetManager = pContext.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {

			in = assetManager.open(pFileName);

			File out_dir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/" + pPackageName);

			// The folder must exist before FileOutputStream can create the file inside it; the
			// boolean from mkdirs is not checked here, so a failure shows up as an exception when
			// the stream opens.
			if (!out_dir.exists()) {
				out_dir.mkdirs();
			}

			out = new FileOutputStream(
					Environment.getExternalStorageDirectory().toString() + "/"
							+ pPackageName + "/" + pFileName);

			copyFile(in, out);

			// Setting each stream to null after closing it keeps the finally block from closing it
			// again.
			in.close();
			in = null;

			out.flush();
			out.close();
			out = null;

		} catch (Exception e) {
			Log.e("tag", e.getMessage());
			return false;
		} finally {
			// After a failure part way, the streams still open are closed here.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1; a final short read writes only the count
		// bytes actually filled.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static boolean deleteExternalStorageFile(String path) {

		File file = new File(path);
		if (file != null) {
			try {
				// The result is false only when deleting throws an Error; the boolean returned by
				// delete is not consulted.
				file.delete();
			} catch (Error error) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns block size times available block count in mebibytes. With 4096-byte blocks and
	 * 262144 available blocks the result is 1024. The long cast stops the product overflowing int.
	 */
	public static long GetFreeSpaceB() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		final long freeSpace = stat.getBlockSize()
				* (long) stat.getAvailableBlocks();

		// Integer truncation drops any partial mebibyte, so 1.5 MiB free reports as 1.
		long cardSize = (long) (freeSpace / (1024.0 * 1024.0));

		return cardSize;

	}

	/**
	 * exists() is true for a regular file as well as a directory, so a file at the path also
	 * yields true.
	 */
	public static boolean DirExists(String path) {

		File file = new File(path);

		return file.exists();
	}

	public static void MKDIR(String path) {

		File file = new File(path);

		// A path that already exists, file or directory, is only logged; mkdirs runs only for
		// missing paths and creates any missing parents too.
		if (file.exists()) {

			Log.v("TAG", "directory [" + path + "] already exists");

		} else
		// make it
		{
			Log.v("TAG", "creating directory [" + path + "]");
			if (!file.mkdirs()) {
				Log.v("TAG", "error: create dir " + path
						+ "on sdcard failed");
				return;
			}
		}

	}

	/**
	 * Needs a current GL context on the calling thread. Generates one texture name, binds it, sets
	 * linear filtering and repeat wrapping on both axes, uploads the bitmap as mip level 0, and
	 * leaves that texture bound.
	 */
	public static int loadGLTextureFromBitmap(Bitmap bitmap, GL10 gl10) {

		int[] textureNumber = new int[1];
		gl10.glGenTextures(1, textureNumber, 0);
		int texID = textureNumber[0];
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Level 0 with border 0; the internal format and type are taken from the bitmap itself.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		return texID;
	}

	/**
	 * Draws a drawable resource into a power-of-two bitmap and uploads it through
	 * loadGLTextureFromBitmap, returning the new texture name.
	 */
	public static int loadGLTextureFromResource(GL10 gl, int resource_id,
			Context context, boolean scale) {

		Resources res = context.getResources();

		Drawable drawable = res.getDrawable(resource_id);
		float density = res.getDisplayMetrics().density;

		// Dividing the pixel size by density gives the size in density-independent units; a 150 px
		// drawable at density 1.5 becomes 100.
		int drawable_width = (int) (drawable.getIntrinsicWidth() / density);
		int drawable_height = (int) (drawable.getIntrinsicHeight() / density);

		// Both sides are rounded up to a power of two, so 100 becomes 128.
		int width = getNextHighestPO2(drawable_width);
		int height = getNextHighestPO2(drawable_height);

		// With scale the drawable is stretched to fill the whole 128x128 bitmap; without it, it is
		// drawn at 100x100 in the top-left corner and the rest stays transparent.
		if (scale) {
			drawable.setBounds(0, 0, width, height);
		} else {
			drawable.setBounds(0, 0, drawable_width, drawable_height);
		}

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		// Clears every pixel to fully transparent so areas the drawable leaves uncovered carry no
		// leftover data.
		bitmap.eraseColor(0x00000000);

		drawable.draw(canvas);

		int texture = loadGLTextureFromBitmap(bitmap, gl);

		// The pixels were uploaded by texImage2D, so the bitmap memory can be released at once.
		bitmap.recycle();

		return texture;
	}

	/**
	 * Returns the smallest power of two not less than i. Subtracting one first keeps exact powers
	 * unchanged: 64 becomes 63, the ORs spread its top bit to 63, and adding one gives 64 again,
	 * while 100 becomes 99, then 127, then 128. An input of 0 returns 0.
	 */
	public static int getNextHighestPO2(int i) {
		i--;
		i |= i >> 1;
		i |= i >> 2;
		i |= i >> 4;
		i |= i >> 8;
		i |= i >> 16;
		// For an int, Java uses only the low five bits of a shift count, so a shift by 32 is a
		// shift by 0 and this step ORs i with itself.
		i |= i >> 32;
		i++;
		return i;
	}

	/**
	 * Formats with the device's short date format, then replaces every '/' with '-', so
	 * slash-separated locales produce hyphen-separated dates.
	 */
	public static String DateToLocal(Context pContext, Date pDate) {

		String d;
		java.text.DateFormat locDate = DateFormat.getDateFormat(pContext);
		d = locDate.format(pDate);
		return d.replaceAll("/", "-");

	}

	/**
	 * Both strings are parsed as dd-MM-yyyy. The result is true only when datead is strictly
	 * before datein; an equal or later date gives false, and a string that fails to parse gives
	 * true.
	 */
	public static boolean compareDate(String datead, String datein) {
		boolean gt;
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try {
			Date dateda = formatter.parse(datead);
			date = formatter.parse(datein);

			if (dateda.before(date)) {
				gt = true;
			} else if (dateda.after(date)) {
				gt = false;
			} else {
				gt = false;
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
			gt = true;
		}
		return gt;
	}

	/**
	 * Same rule as the two-string overload, with the second date already a Date: true only when
	 * datein falls strictly before inocc, false when equal or later, true when parsing fails. The
	 * parsed string carries no time of day, so it means midnight.
	 */
	public static boolean compareDate(String datein, Date inocc) {
		boolean gt;
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try {
			date = formatter.parse(datein);
			if (date.before(inocc)) {
				gt = true;
			} else if (date.after(inocc)) {
				gt = false;
			} else {
				gt = false;
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
			gt = true;
		}
		return gt;
	}

	/**
	 * Reorders a dd-MM-yyyy string into yyyy-MM-dd by parsing and reformatting; an unparseable
	 * input yields the empty string.
	 */
	public static String DateLocalToSQL(String pDate) {
		String ds;
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date date;

		try {
			date = formatter.parse(pDate);

			SimpleDateFormat toSQL = new SimpleDateFormat("yyyy-MM-dd");

			ds = toSQL.format(date);

		} catch (ParseException ex) {
			ex.printStackTrace();
			ds = "";
		}

		return ds;
	}

	/**
	 * The reverse of DateLocalToSQL: yyyy-MM-dd in, dd-MM-yyyy out, and the empty string when
	 * parsing fails.
	 */
	public static String DateSQLToLocal(String pDate) {

		String ds;
		SimpleDateFormat fromSQL = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat toSQL = new SimpleDateFormat("dd-MM-yyyy");

		try {
			ds = toSQL.format((fromSQL.parse(pDate)));

		} catch (ParseException ex) {
			ex.printStackTrace();
			ds = "";
		}

		return ds;

	}

	/**
	 * The context is cast to Activity, so passing any other kind of Context throws
	 * ClassCastException. The message is a string resource id and the toast sits at screen center,
	 * shifted 30 pixels down.
	 */
	public static void customToast(Context context, int msgid, int length) {

		Activity act = (Activity) context;
		LayoutInflater inflater = act.getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast_custom_layout,
				(ViewGroup) act.findViewById(R.id.toast_layout_root));

		Toast toast = new Toast(context);

		TextView text = (TextView) layout.findViewById(R.id.textView1);
		text.setText(msgid);
		toast.setGravity(Gravity.CENTER, 0, 30);
		toast.setDuration(length);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Same layout as customToast, but takes the message as a plain string and pins the toast to
	 * the top of the screen, 30 pixels down.
	 */
	public static void customToastS(Context context, String msgid, int length) {

		Activity act = (Activity) context;
		LayoutInflater inflater = act.getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast_custom_layout,
				(ViewGroup) act.findViewById(R.id.toast_layout_root));

		Toast toast = new Toast(context);

		TextView text = (TextView) layout.findViewById(R.id.textView1);
		text.setText(msgid);
		toast.setGravity(Gravity.TOP, 0, 30);
		toast.setDuration(length);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Float.toString gives the shortest decimal that identifies the float, so rounding works on
	 * digits like "2.345" rather than on the longer binary expansion; with dec 2 and half-up
	 * rounding the result is the float nearest 2.35.
	 */
	public static float decimalN(float value, int dec) {
		BigDecimal bd = new BigDecimal(Float.toString(value));
		bd = bd.setScale(dec, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Formats value with 1, 2 or 3 decimals; any other dec, including 0 or a negative count, uses
	 * two. With '#' before the point no leading zero is forced, so 0.5 with dec 1 formats as ".5".
	 */
	public static String decimalS(float value, int dec) {

		// The English symbols fix '.' as the decimal separator whatever the device locale is.
		DecimalFormatSymbols ddc = new DecimalFormatSymbols(Locale.ENGLISH);
		DecimalFormat df = new DecimalFormat("#.0", ddc);
		// .0 means that only one digit after the decimal point is shown.
		// '#' means that all other digits (second, third, ...) are written if
		// existing.
		// '0' means that a 0 is written, if no other value exists.
		String str;
		// DecimalFormat rounds half-even by default, unlike decimalN; 3.14159 with dec 3 gives
		// "3.142".
		switch (dec) {
		case 1:
			df = new DecimalFormat("#.0", ddc);
			str = df.format(value);

			break;
		case 2:
			df = new DecimalFormat("#.00", ddc);
			str = df.format(value);

			break;
		case 3:
			df = new DecimalFormat("#.000", ddc);
			str = df.format(value);

			break;

		default:
			df = new DecimalFormat("#.00", ddc);
			str = df.format(value);
			break;
		}

		return str;

	}

	/**
	 * Unzip the given zip file into the target directory
	 * 
	 * @param inzip
	 *            path of the zip file
	 * @param targetDirectory
	 *            directory the entries are extracted to
	 * @return true if every entry was extracted, false otherwise
	 * @throws IOException
	 */

	private static final int TEMP_BUFFER_SIZE = 1024;

	/**
	 * The trailing '/' added below lets entry names be appended straight to targetDirectory. Any
	 * exception, including one from closing the archive, ends in false through a catch, so a
	 * partial extraction leaves the files already written on disk.
	 */
	public static boolean unzip(String inzip, String targetDirectory)
			throws IOException {

		boolean success = false;
		int size;
		byte[] buffer = new byte[TEMP_BUFFER_SIZE];
		try {
			// some validations
			if (!targetDirectory.endsWith("/"))
				targetDirectory += "/";
			File tDir = new File(targetDirectory);
			if (!tDir.isDirectory())
				tDir.mkdirs();
			// Open Zip file for reading
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(inzip), buffer.length));
			try {
				ZipEntry ze = null;

				// Read through all the entries and
				// process them one by one
				while ((ze = zin.getNextEntry()) != null) {
					// Both sides are compared in canonical form, so an entry whose name climbs out
					// with ".." resolves outside the target directory and is skipped instead of
					// written.
					String outFilename = targetDirectory + ze.getName();
					File of = new File(outFilename);
					// skip entries that would end up outside the target directory
					if (!of.getCanonicalPath().startsWith(
							tDir.getCanonicalPath() + File.separator)) {
						continue;
					}
					// Directory entries only create folders; file entries also create any missing
					// parent folders, since archives need not list folders before their files.
					if (ze.isDirectory()) {
						if (!of.isDirectory())
							of.mkdirs();
					} else {
						File pd = of.getParentFile();
						if ((pd != null) && (!pd.isDirectory()))
							pd.mkdirs();

						// Get the output stream of the file
						FileOutputStream e = new FileOutputStream(of, false);
						BufferedOutputStream dest = new BufferedOutputStream(e,
								buffer.length);
						try {
							// zin.read returns the bytes of the current entry only, and -1 at that
							// entry's end, so this loop copies exactly one file.
							while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
								dest.write(buffer, 0, size);
							}
							// Closing the entry positions the stream for the next getNextEntry
							// call.
							zin.closeEntry();

						}

						finally {
							// Close the BufferedOutputStream
							dest.flush();
							dest.close();
						}
					}

				}
				// Reached only after every entry has been handled without an exception.
				success = true;
			} catch (Exception ex) {
				success = false;
			} finally {
				// Close the ZipInputStream
				zin.close();
			}
		} catch (Exception ex) {
			success = false;
		}
		return success;

	}

	/**
	 * Archives files into zipFile
	 * 
	 * @param files
	 *            the paths of the files to be archived
	 * @param zipFile
	 *            the path of the resulting ZipFile
	 * @throws IOException
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		// Each input is stored under the part of its path after the last '/', so folder structure
		// is dropped. Two inputs with the same file name give the same entry name, which
		// ZipOutputStream rejects with a ZipException.
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		try {
			byte data[] = new byte[TEMP_BUFFER_SIZE];

			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, TEMP_BUFFER_SIZE);
				try {

					ZipEntry entry;
					entry = new ZipEntry(files[i].substring(files[i]
							.lastIndexOf("/") + 1));
					// Opening a new entry also closes the previous one, so no explicit closeEntry
					// is needed between files.
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, TEMP_BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				}

				finally {
					origin.close();
				}
			}
		}

		finally {
			// Closing the ZipOutputStream writes the archive's central directory; the file is not
			// a complete zip until this runs.
			out.close();
		}
	}

	/**
	 * Zips a single file or a whole folder tree into toLocation and returns false, after printing
	 * the stack trace, if anything throws.
	 */
	public static boolean zipFileAtPath(String sourcePath, String toLocation) {
		final int BUFFER = 1024;

		File sourceFile = new File(sourcePath);
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			FileOutputStream dest = new FileOutputStream(toLocation);
			out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			if (sourceFile.isDirectory()) {
				// Passing the parent path's length plus its separator makes entry names relative. The
				// archive therefore starts with the folder's own name rather than its contents.
				zipSubFolder(out, sourceFile, sourceFile.getParent().length() + 1);
			} else {
				byte data[] = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(sourcePath);
				origin = new BufferedInputStream(fi, BUFFER);

				// Only the last path component names the entry, so a file at /a/b/c.txt is stored
				// as c.txt.
				ZipEntry entry = new ZipEntry(
						getLastPathComponent(sourcePath));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The single file's stream, and after a failure the archive, are closed here.
			try {
				if (origin != null)
					origin.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/*
	 * zips a folder with all files and folders in it.
	 */
	private static void zipSubFolder(ZipOutputStream out, File folder,
			int basePathLength) throws IOException {

		// Walks the tree depth-first; folders are not written as entries of their own, so an empty
		// folder leaves nothing in the archive.
		final int BUFFER = 8192;

		File[] fileList = folder.listFiles();
		BufferedInputStream origin = null;
		for (File file : fileList) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				String unmodifiedFilePath = file.getPath();
				// Cutting basePathLength characters from the start leaves the path relative to the
				// zipped folder's parent: with a base of "/a/b/" (length 5), /a/b/folder/x.txt
				// becomes folder/x.txt.
				String relativePath = unmodifiedFilePath
						.substring(basePathLength);
				Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
				byte[] data = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(unmodifiedFilePath);
				origin = new BufferedInputStream(fi, BUFFER);

				try {

					ZipEntry entry;
					entry = new ZipEntry(relativePath);

					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}

				}

				finally {
					if (origin != null) {
						origin.close();
					}
				}

			}
		}
	}

	private static String getLastPathComponent(String filePath) {
		// String.split drops trailing empty strings, so "a/b/" yields "b", the same as "a/b".
		String[] segments = filePath.split("/");
		String lastPathComponent = segments[segments.length - 1];
		return lastPathComponent;
	}

	/**
	 * Resolves the theme's actionBarSize attribute to a dimension resource id, then converts that
	 * dimension to pixels for the current display density.
	 */
	public static int getActionBarSize(Context context) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
				true);
		int actionBarHeight = context.getResources()
				.getDimensionPixelSize(tv.resourceId);
		return actionBarHeight;

	}

	public static boolean isSpeechRecognitionActivityPresented(
			Activity whichActivity) {
		return SpeechRecognizer.isRecognitionAvailable(whichActivity);
	}

	/**
	 * Shows a dialog offering to open the store page for the voice search package. If starting the
	 * store activity throws, for example when nothing can handle the market uri, a toast is shown
	 * instead.
	 */
	public static void installGoogleVoiceSearch(final Activity ownerActivity) {
		new AlertDialog.Builder(ownerActivity)
				.setMessage(R.string.msg_dialog_installrecognition)
				.setTitle(R.string.msg_notspeechrec)
				.setPositiveButton("Install",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.google.android.voicesearch"));
									// NO_HISTORY keeps the store screen out of the back stack once
									// the user leaves it.
									marketIntent
											.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
													| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									ownerActivity.startActivity(marketIntent);

								} catch (Exception ex) {
									Utility.customToast(ownerActivity, R.string.msg_notspeechrec, Toast.LENGTH_LONG);
								}
							}
						}).setNegativeButton("Cancel", null).create().show();
	}

	/** check that the android version is at least 4.3**/
	public static boolean hasJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/** check that the android version is at least 4.4**/
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}


	/**
	 * Loads the image behind the given uri and scales it so that it covers
	 * the requested size, keeping its aspect ratio
	 */
	public static Bitmap getImageFromUri(Context ctx, Uri uriPath, int widthImg,int heightImg) {
		// Decodes the full image, then scales it so the result covers widthImg x heightImg while
		// keeping its aspect ratio, up to ceil rounding. Returns null when the uri cannot be
		// opened or decoded.
		Bitmap bmCopy = null;
		Bitmap originalBm;
		
		try {
			//Чтобы получить доступ к файлу представленный с uri в режим чтения используем ContentResolver 
			ParcelFileDescriptor parcelFileDescriptor = ctx.getContentResolver()
					.openFileDescriptor(uriPath, "r");

			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			
			originalBm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			//Не забываем закрыть ParcelFileDescriptor
			parcelFileDescriptor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (originalBm == null) {
			return null;
		}
		//Теперь масштабируем
		int wi = originalBm.getWidth();
		int he = originalBm.getHeight();
		int ww,hh;
		// A taller image is first fitted to the target width. 100x200 into 50x150: scaleX is 0.5
		// and hh becomes 100, short of 150, so the width is enlarged by 150/100 to 75 and the
		// result is 75x150.
		if(wi<he){
			 float scaleX = widthImg/(float)wi;
			 hh = (int) Math.ceil(he * scaleX); 
			if(hh<heightImg){
				ww = (int) Math.ceil(widthImg * ((float)heightImg/ hh)); 
				hh = heightImg;
			}else{
				ww = widthImg;
				
			}
		}else{
			 // A wider or square image is first fitted to the target height. 400x200 into 100x100:
			 // scaleY is 0.5, ww becomes 200 and already covers 100, so the result is 200x100.
			 float scaleY = heightImg/(float)he;
			 ww = (int) Math.ceil(wi * scaleY); 
			if(ww<widthImg){
				hh = (int) Math.ceil(heightImg * ((float)widthImg/ww)); 
				ww = widthImg;
			}else{
				hh = heightImg;
				
			}
		}
		// Filtering is off, so pixels are sampled without smoothing.
		bmCopy = Bitmap.createScaledBitmap(originalBm, ww, hh, false);
		// createScaledBitmap may hand back the source itself
		if (bmCopy != originalBm) {
			originalBm.recycle();
		}
		return bmCopy;
	}

	/**
	 * Before KitKat there is no single default SMS app, so true is returned there.
	 */
	public static boolean isDefaultSmsApp(Context ctx){
		if(hasKitKat()){
			return ctx.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(ctx));
		}else{
			return true;
		}
	}
	
	/**
	 * On KitKat and later, this starts the system request for the user to make this package the
	 * default SMS app; on older versions it does nothing.
	 */
	public static void setDefaultSmsApp(Context ctx){
		if(hasKitKat()){
			Intent intent =
					new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, ctx.getPackageName());
			ctx.startActivity(intent);
		}
	}

	
	private static void createNotification(Context ctx){
	}

	/**
	 * Applies two percentage discounts in sequence, the second on the already reduced price; a
	 * zero percentage skips its step. 100 with 10 and 20 gives 90, then 72.
	 */
	public static float applicaSconti(float prezzo, float sc1, float sc2){
		//applica gli sconti
		if(sc1!=0)
			prezzo = prezzo - (sc1/100 * prezzo);
		float prezzo2;
		if(sc2!=0)
			prezzo2 = prezzo - (sc2/100 * prezzo);
		else
			prezzo2 = prezzo;
		return prezzo2;
	}
	
	public static class WaitDialog {
		/**
		 * Shows an indeterminate progress dialog, waits five seconds on a background thread, then
		 * dismisses the dialog and starts startingIntent_p when it is non-null.
		 */
		public void showDummyWaitingDialog(final Context context, final Intent startingIntent_p) {
		    final ProgressDialog progressDialog = ProgressDialog.show(context, "Please wait...",
		            "Loading data ...", true);

		    Thread timerThread = new Thread() {
		        @Override
		        public void run() {
		            try {
		                // An interruption is ignored, so the dialog is dismissed early but the
		                // same steps still run.
		                sleep(5000); //time of busy work can be added here
		            } catch (Exception e) {
		               
		            }
		            new Thread() {
		                @Override
		                public void run() {
		                    progressDialog.dismiss();

		                    if (startingIntent_p != null) {
		                        context.startActivity(startingIntent_p);
		                    }
		                }
		            }.start();
		        }
		    };
		    timerThread.start();
		}
	}
	
	 /**
     * A simple DialogFragment for picking a date via a DatePickerDialog.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		/**
		 * Opens a DatePickerDialog set to today; Calendar months are zero-based, which is also the
		 * form DatePickerDialog takes, so the month is passed through unchanged.
		 */
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			
			Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
		@Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
 
        }

    }
	
}
