/*
 * Reads images and UTF-8 text from the app's assets and writes JPEG files into its private file
 * area. Each of the three methods catches IOException: the two readers return null, and the writer
 * drops the failure.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ゲームデータ (assets) を読み、保存データをアプリのファイル領域に書きます。
 */
public class TStorage {
	private Context context;

	public TStorage(Context context) {
		this.context = context;
	}

	/**
	 * assets の画像をそのままの名前で読みます。
	 * 
	 * @return ビットマップ。ファイルがなければ null
	 */
	public Bitmap loadImage(String filename) {
		try (InputStream in = context.getAssets().open(filename)) {
			// decodeStream also returns null when the data is not a decodable image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * assets の UTF-8 テキストを行ごとに読みます。
	 * 
	 * @return 行のリスト。ファイルがなければ null
	 */
	public List<String> loadText(String filename) {
		// Closing the reader through try-with-resources also closes the asset stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"))) {
			List<String> list = new ArrayList<String>();
			String line;
			// readLine removes the \n or \r\n terminators, so script lines and label lines carry
			// no trailing \r.
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
			return list;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * ビットマップを JPEG でファイル領域に保存します。
	 */
	public void putStorageJpeg(String filename, Bitmap bitmap) {
		// MODE_PRIVATE replaces any file of the same name.
		try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			// JPEG at quality 90; makeScreenShot and makeThumbnail in the tests produce files that
			// decode as images.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
		}
	}
}
