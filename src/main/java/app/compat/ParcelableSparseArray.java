/*
 * Carries a SparseArray of Parcelable values through a Parcel. writeToParcel emits the entry
 * count, every key as an int array, then every value as a Parcelable array. The reading
 * constructor consumes these three items in the same order and pairs keys with values by index.
 */
package app.compat;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import android.os.Parcelable.ClassLoaderCreator;

public final class ParcelableSparseArray extends SparseArray implements Parcelable {
    /**
     * The class loader from the two-argument form is passed on to readParcelableArray; the
     * one-argument form passes null.
     */
    public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = new ClassLoaderCreator<ParcelableSparseArray>() {
        @Override // android.os.Parcelable.ClassLoaderCreator
        public ParcelableSparseArray createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ParcelableSparseArray(parcel, classLoader);
        }

        @Override // android.os.Parcelable.Creator
        public ParcelableSparseArray createFromParcel(Parcel parcel) {
            return new ParcelableSparseArray(parcel, null);
        }

        @Override // android.os.Parcelable.Creator
        public ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    };

    public ParcelableSparseArray(Parcel parcel, ClassLoader classLoader) {
        int readInt = parcel.readInt();
        int[] iArr = new int[readInt];
        parcel.readIntArray(iArr);
        Parcelable[] readParcelableArray = parcel.readParcelableArray(classLoader);
        for (int i = 0; i < readInt; i++) {
            // For {3→a, 7→b} the parcel holds 2, [3, 7], [a, b], so index 1 restores 7→b.
            put(iArr[i], readParcelableArray[i]);
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int size = size();
        int[] iArr = new int[size];
        Parcelable[] parcelableArr = new Parcelable[size];
        for (int i2 = 0; i2 < size; i2++) {
            iArr[i2] = keyAt(i2);
            // Each stored value must be Parcelable, or this cast throws.
            parcelableArr[i2] = (Parcelable) valueAt(i2);
        }
        parcel.writeInt(size);
        parcel.writeIntArray(iArr);
        parcel.writeParcelableArray(parcelableArr, i);
    }
}
