// Stand-in for Matisse (zhihu, the app's customised fork; not served): one media file of the MediaStore; the fork adds the edited copy.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;

public class Item implements Parcelable {
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            Item item = new Item(source.readLong(), source.readString(), source.readLong(), source.readLong());
            item.edited = source.readInt() != 0;
            item.editType = source.readInt();
            item.editUri = source.readParcelable(Uri.class.getClassLoader());
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;
    public boolean edited;
    public int editType;
    public Uri editUri;

    private Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        Uri base = isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        this.uri = ContentUris.withAppendedId(base, id);
        this.size = size;
        this.duration = duration;
    }

    public static Item valueOf(Cursor cursor) {
        // A missing duration column gives 0 here, where Matisse reads that column without checking
        // its index.
        int d = cursor.getColumnIndex("duration");
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                d < 0 ? 0 : cursor.getLong(d));
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(edited ? 1 : 0);
        dest.writeInt(editType);
        dest.writeParcelable(editUri, 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Item)) return false;
        Item other = (Item) obj;
        return id == other.id && size == other.size && duration == other.duration
                && uri.equals(other.uri) && (mimeType == null ? other.mimeType == null : mimeType.equals(other.mimeType));
    }

    @Override
    public int hashCode() {
        return uri.hashCode() * 31 + Long.valueOf(id).hashCode();
    }
}
