/*
 * ListAdapter backs a list with three row kinds (loading, content and click-to-load) taken from
 * listItemEntity objects, and shows a picture for each content row that has an image URL. getView
 * first looks in a three-slot ring of recently loaded bitmaps (bitList). If the picture is not
 * there, it shows a blank placeholder and starts a getImageTask. That task decodes the picture
 * from the static byte cache picList or downloads it, and onPostExecute puts the bitmap in the
 * ring and on the row. Each ViewHolder carries a counter that getView bumps on every bind; the
 * task checks it before and after its work, so a recycled row is not painted with another row's
 * picture.
 */
package com.lanmero.morehumour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
	ArrayList<listItemEntity> arrayList = null;
	// Shared cache of downloaded picture data, capped in getImageTask
	public static ArrayList<picParam> picList = null;

	/**
	 * Size of the ring of decoded bitmaps; bitIndex is the next slot to overwrite and wraps back
	 * to 0.
	 */
	int bitMax = 3;
	bitParam[] bitList;
	int bitIndex;
	LayoutInflater inflater;
	Map<String, byte[]> mMap;

	/**
	 * Every ring slot starts with id -1 and no bitmap; picList is static, so it is created once
	 * and shared by all adapters.
	 */
	public ListAdapter(Context context, ArrayList<listItemEntity> itemList) {
		arrayList = itemList;
		bitList = new bitParam[bitMax];
		for (int i = 0; i < bitMax; i++) {
			bitList[i] = new bitParam();
			bitList[i].bitmap = null;
			bitList[i].id = -1;
		}
		bitIndex = 0;
		inflater = LayoutInflater.from(context);
		mMap = new HashMap<String, byte[]>();
		if (picList == null)
			picList = new ArrayList<picParam>();

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return arrayList.get(position).getType();
	}

	/**
	 * The list keeps one recycle pool per view type, so every getType value must be below this
	 * count.
	 */
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Holds a row's child views plus its current item data; index counts binds of this view and is
	 * how image tasks detect reuse.
	 */
	static class ViewHolder {
		public int id;
		public TextView name;
		public int type;

		public int width;
		public int height;
		public String imgUrl;
		public String orgUrl;
		public int index;
		public ImageView headImage;
		public ImageView ImageAll;

		public TextView source;
		public TextView updatetime;
		public TextView smalltext;

		public int tindex;
	}

	class Param {
		public ImageView headImage;
		public String imgUrl;
	}

	/**
	 * A ring slot mapping an item id to its decoded bitmap and whether the full-image marker
	 * should show.
	 */
	class bitParam {
		public int id;
		public Bitmap bitmap;
		public boolean big;
	}

	/**
	 * Raw downloaded bytes with the sample size used and the decoded size, so a picture can be
	 * decoded again without the network.
	 */
	class picParam {
		public byte[] data;
		public int width;
		public int height;
		public int size;
		public int id;
		public String imgUrl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		listItemEntity mListItemEntity = arrayList.get(position);
		int type = mListItemEntity.getType();
		// A recycled view keeps the holder, and so the type, it was built with; the per-type pools
		// make that type match this position.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			holder.type = type;
			{
				switch (type) {
				case listItemEntity.LOADING:
					convertView = inflater.inflate(R.layout.listitemloading,
							null);
					break;
				case listItemEntity.NORMAL:
					convertView = inflater.inflate(R.layout.listitemcontext,
							null);
					holder.headImage = convertView.findViewById(R.id.image);
					holder.ImageAll = convertView.findViewById(R.id.image_all);
					holder.source = convertView.findViewById(R.id.sourcet);
					holder.updatetime = convertView
							.findViewById(R.id.updatetime);
					holder.smalltext = convertView.findViewById(R.id.context);
					holder.index = 0;
					break;
				case listItemEntity.CLICKLOAD:
					convertView = inflater
							.inflate(R.layout.listitemload, null);
					break;
				default:
					break;
				}
			}
			convertView.setTag(holder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.id = mListItemEntity.getAppId();
		switch (viewHolder.type) {
		case listItemEntity.LOADING:
			break;
		case listItemEntity.NORMAL:
			viewHolder.imgUrl = mListItemEntity.getImgUrl();
			viewHolder.orgUrl = mListItemEntity.getorgUrl();
			viewHolder.source.setText("来源：" + mListItemEntity.getSource());
			viewHolder.updatetime.setText(mListItemEntity.getUpdatetime());
			String mStr = mListItemEntity.getText();
			// Rows with empty text fall back to the item name.
			if (mStr.length() == 0)
				mStr = mListItemEntity.getName();
			viewHolder.smalltext.setText(mStr);
			if (mListItemEntity.getSelect())
				viewHolder.smalltext.setTextColor(0xFF419DE4);
			else
				viewHolder.smalltext.setTextColor(Color.BLACK);
			// Both images are hidden first because a recycled view may still show the previous
			// row's picture.
			viewHolder.headImage.setVisibility(ImageView.GONE);
			viewHolder.ImageAll.setVisibility(ImageView.GONE);
			// Any task started before this bind holds an older index and will leave this view
			// alone.
			viewHolder.index++;
			if (viewHolder.imgUrl.length() > 0) {
				boolean find = false;
				// No break, so if several slots hold this id the last one wins.
				for (int i = 0; i < bitMax; i++) {
					if (bitList[i].id == viewHolder.id) {
						find = true;
						viewHolder.headImage.setImageBitmap(bitList[i].bitmap);
						viewHolder.headImage.setVisibility(ImageView.VISIBLE);
						if (bitList[i].big) {
							viewHolder.ImageAll
									.setVisibility(ImageView.VISIBLE);
						}
					}
				}
				if (!find) {
					// Placeholder sized like the cached picture, if any
					int iHeight = 10, iWidth = 10;
					for (int i = 0; i < picList.size(); i++) {
						if (picList.get(i).id == viewHolder.id) {
							iHeight = picList.get(i).height;
							iWidth = picList.get(i).width;
							break;
						}
					}
					// Without a cache entry the placeholder is 10x10.
					Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight,
							Bitmap.Config.ARGB_4444);
					viewHolder.headImage.setImageBitmap(bitmap);
					viewHolder.headImage.setVisibility(ImageView.VISIBLE);
					// These source dimensions feed calculateInSampleSize; tindex lets
					// onPostExecute flag the entity at this position.
					viewHolder.width = mListItemEntity.getWidth();
					viewHolder.height = mListItemEntity.getHeight();
					viewHolder.tindex = position;
					new getImageTask(viewHolder.index, viewHolder.id)
							.execute(viewHolder);
				}
			}
			break;
		case listItemEntity.CLICKLOAD:
			break;
		default:
			break;
		}

		return convertView;
	}

	class getImageTask extends AsyncTask<ViewHolder, Integer, Bitmap> {
		private int index = -1;

		private ViewHolder param;

		private int id;

		public getImageTask(int sIndex, int id) {
			this.index = sIndex;
			this.id = id;
		}

		/**
		 * Returns the larger rounded ratio of source to required size, or 1 if the source fits.
		 * Example: source 2160x3840 with required 1080x2880 gives widthRatio round(2.0)=2 and
		 * heightRatio round(1.33)=1, so 2.
		 */
		public int calculateInSampleSize(int sourceWidth, int sourceHeight,
				int reqWidth, int reqHeight) {
			int inSampleSize = 1;

			if (sourceHeight > reqHeight || sourceWidth > reqWidth) {
				final int heightRatio = Math
						.round((float) sourceHeight / reqHeight);

				final int widthRatio = Math.round((float) sourceWidth
						/ reqWidth);

				inSampleSize = heightRatio < widthRatio ? widthRatio
						: heightRatio;
			}
			return inSampleSize;
		}

		/**
		 * Returns the whole response body on HTTP 200, otherwise null; only a connect timeout of
		 * six seconds is set.
		 */
		public byte[] getPicByte(String path) throws IOException {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;

				// Reads at most 1023 bytes per call until end of stream.
				while ((len = inStream.read(buffer, 0, 1023)) != -1) {
					outStream.write(buffer, 0, len);
				}
				buffer = null;
				inStream.close();

				return outStream.toByteArray();
			}
			conn.disconnect();
			return null;
		}

		@Override
		protected Bitmap doInBackground(final ViewHolder... params) {
			// Kept so onPostExecute can reach the same holder.
			param = params[0];
			// Skip if the holder has been reused for another row meanwhile
			if (index == param.index) {
				boolean getFromNet = true;
				byte[] picdata = null;
				Bitmap pngBM = null;
				// A cached entry is decoded again from its stored bytes, at its stored sample
				// size, instead of being downloaded.
				for (int i = 0; i < picList.size(); i++) {
					if (picList.get(i).id == id) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = picList.get(i).size;
						pngBM = BitmapFactory.decodeByteArray(picList.get(i).data, 0, picList.get(i).data.length, options);
						getFromNet = false;
						break;
					}
				}
				if (getFromNet) {
					try {
						picdata = getPicByte(param.imgUrl);
						if (picdata != null) {
							// The required box is the screen width by one and a half times the
							// screen height, read from MainActivity.
							int mSize = calculateInSampleSize(param.width,
									param.height, MainActivity.ScreenWidth,
									(int) (MainActivity.ScreenHeight * 1.5F));
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = mSize;
							pngBM = BitmapFactory.decodeByteArray(picdata, 0,
									picdata.length, options);
							if (pngBM != null) {
								picParam pic = new picParam();
								pic.data = picdata;
								pic.size = mSize;
								pic.id = id;
								pic.width = pngBM.getWidth();
								pic.height = pngBM.getHeight();
								// Adding and then removing at 50 keeps the cache at 49 entries or
								// fewer, dropping the oldest first.
								picList.add(pic);
								if (picList.size() == 50)
									picList.remove(0);
								return pngBM;
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Holds the bitmap decoded from the cache, or null if the download or decode
				// failed.
				return pngBM;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			// Checked again because the row may have been rebound while the picture was loading.
			if(bitmap != null){
				if (index == param.index) {
					// big is always true here, so every loaded picture also shows ImageAll and
					// marks its entity.
					boolean big = true;
					bitList[bitIndex].bitmap = bitmap;
					bitList[bitIndex].id = id;
					bitList[bitIndex].big = big;
					// With bitMax 3, after slots 0, 1 and 2 are filled the index returns to 0, so
					// the fourth bitmap overwrites the first.
					bitIndex++;
					if (bitIndex == bitMax)
						bitIndex = 0;
					param.headImage.setImageBitmap(bitmap);
					param.headImage.setVisibility(ImageView.VISIBLE);
					if (big) {
						param.ImageAll.setVisibility(ImageView.VISIBLE);
						arrayList.get(param.tindex).big = true;
					}
				}
			}
		}

	}

}
