/*
 * Wraps a ContactBean so it can travel in an Intent extra, as NewSmsActivity reads it under
 * "contac". writeToParcel writes name, phone, address and id, and the private Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package it.jalneria.launcherDemo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBean implements Parcelable  {
	private ContactBean contact;
	
	// Costruttore
    public ParcelableBean(ContactBean contact) {
        this.contact = contact;
    }
    
    // Costruttore che riceve un oggetto parcel e da questo costruisce un oggetto di tipo ParcelableBean leggendo i dati
    private ParcelableBean(Parcel parcel) {  
    	this.contact= new ContactBean();
    	contact.setName(parcel.readString());
    	contact.setPhoneNo(parcel.readString());
    	contact.setAddress(parcel.readString());
    	contact.setId(parcel.readInt());
    }
    
    public ContactBean getContacBean(){
    	return contact;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Scrive i dati dell'oggetto dentro un Parcel
        dest.writeString(contact.getName());
        dest.writeString(contact.getPhoneNo());
        dest.writeString(contact.getAddress());
        dest.writeInt(contact.getId());
	}
	
	/**
	 * Android finds this static field by its name to rebuild instances from a Parcel; newArray
	 * only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<ParcelableBean> CREATOR = new Parcelable.Creator<ParcelableBean>() {
        @Override
		public ParcelableBean createFromParcel(Parcel p) {
            return new ParcelableBean(p);
        }
        @Override
		public ParcelableBean[] newArray(int size) {
            return new ParcelableBean[size];
        }
    };


}
