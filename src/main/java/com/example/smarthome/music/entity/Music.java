package com.example.smarthome.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * One track of a music box list (app_music_get_list). id is what "play" sends to the box, data is
 * the box's own track descriptor (kept as the sta of a scene music step), flag is the source list:
 * 0 local, 1 SD, 2 USB, 6 favourites ("doc").
 */
public class Music implements Parcelable {

	private String id;
	private String name;
	private String data;
	private int flag;

	/**
	 * Keys in the order of MUSIC_LIST_KEYWORD (id, name, data). A missing key gives an empty
	 * string, so the lists can compare and search without null checks.
	 */
	public Music(Map<String, Object> map, int flag) {
		// The keys are read by index, so MUSIC_LIST_KEYWORD must keep id, name and data at
		// positions 0, 1 and 2.
		String[] keys = ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD;
		this.id = value(map, keys[0]);
		this.name = value(map, keys[1]);
		this.data = value(map, keys[2]);
		this.flag = flag;
	}

	/**
	 * A value that is not a string is kept as its toString text.
	 */
	private static String value(Map<String, Object> map, String key) {
		Object o = map.get(key);
		return o == null ? "" : o.toString();
	}

	/** Reads the fields in the order writeToParcel writes them: id, name, data, flag. */
	protected Music(Parcel in) {
		// Any change to the order or types here must be mirrored in writeToParcel, or fields are
		// read into the wrong places.
		id = in.readString();
		name = in.readString();
		data = in.readString();
		flag = in.readInt();
	}

	public static final Creator<Music> CREATOR = new Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel in) {
			return new Music(in);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public int getFlag() {
		return flag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(data);
		dest.writeInt(flag);
	}
}
