/*
 * Profile request body built on BasePostParams, with nested inner classes for name, address with
 * address lines, personal information and telephones. SecurityHint is the only field marked as a
 * column for the Profile table. The copy constructor gives the new Profile fresh Name, Address,
 * AddressLine, PersonalInformation and Telephone objects, while Strings and the Date of birth stay
 * shared references. copy() and clone() both go through that constructor, so all three behave the
 * same.
 */
package ca.telmefen.android.shoppers.sdm.model;

import ca.telmefen.android.shoppers.sdm.core.requests.BasePostParams;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Profile")
public class Profile extends BasePostParams {

	public String Password;

	public boolean PhysicalCard;

	public String PromoCode;

	public String Email;

	public boolean SuppressEmailConfirmation = false;

	public String LanguagePreference;

	public PersonalInformation PersonalInformation;

	public String AuthToken;

	public String IdentityToken;

	public boolean IsCardNumberSecureL2C = false;

	public Name Name;

	public Address Address;

	public List<Telephone> Telephone;

	public String TotalPoints;

	public String PointsValue;

	public boolean DigitalNotifications;

	/**
	 * The only column-annotated field here; new objects and copies both start with the initializer
	 * value "Test".
	 */
	@DatabaseField
	public String SecurityHint = "Test";

	public Profile() {
	}

	/**
	 * SuppressEmailConfirmation, IsCardNumberSecureL2C and SecurityHint are not taken from
	 * origProfile and keep their field initializers.
	 */
	public Profile(Profile origProfile) {
		this.Password = origProfile.Password;
		this.PhysicalCard = origProfile.PhysicalCard;
		this.PromoCode = origProfile.PromoCode;
		this.Email = origProfile.Email;
		this.LanguagePreference = origProfile.LanguagePreference;
		this.AuthToken = origProfile.AuthToken;
		this.IdentityToken = origProfile.IdentityToken;
		this.TotalPoints = origProfile.TotalPoints;
		this.PointsValue = origProfile.PointsValue;
		this.DigitalNotifications = origProfile.DigitalNotifications;
		// Inside this constructor, new Name(...) means this.new Name(...), so each nested copy is
		// bound to the new Profile as its enclosing instance.
		this.Name = origProfile.Name != null ? new Name(origProfile.Name) : null;
		this.Address = origProfile.Address != null ? new Address(origProfile.Address) : null;

		// A missing PersonalInformation is replaced by a default one dated now with an empty
		// gender, so a copy never holds null here.
		if (origProfile.PersonalInformation != null) {
			this.PersonalInformation = new PersonalInformation(origProfile.PersonalInformation);
		} else {
			this.PersonalInformation = new PersonalInformation();
		}

		// Telephone is always non-null in a copy: it is an empty list when the source has none.
		this.Telephone = new ArrayList<Telephone>();
		if (origProfile.Telephone != null) {
			for (Telephone tel : origProfile.Telephone) {
				this.Telephone.add(new Telephone(tel));
			}
		}
	}

	public Profile copy() {
		Profile copy = new Profile(this);
		return copy;
	}

	/**
	 * Returns the copy-constructor result instead of calling super.clone, so the same fields are
	 * skipped as in the copy constructor.
	 */
	public Object clone() {
		return this.copy();
	}

	/**
	 * Non-static inner class, so each Telephone belongs to an enclosing Profile instance.
	 */
	public class Telephone {

		public Telephone() {
		}

		public Telephone(Telephone origTelenpohe) {
			this.TelephoneType = origTelenpohe.TelephoneType;
			this.AreaCode = origTelenpohe.AreaCode;
			this.LocalNumber = origTelenpohe.LocalNumber;
		}

		public String TelephoneType;

		public String AreaCode;

		public String LocalNumber;
	}

	public class PersonalInformation {

		/**
		 * Defaults DateOfBirth to the current time and Gender to an empty string instead of null.
		 */
		public PersonalInformation() {
			this.DateOfBirth = new Date();
			this.Gender = "";
		}

		public PersonalInformation(PersonalInformation origPersonalInformation) {
			// The Date object is shared with the original, so changing it in place affects both
			// profiles.
			this.DateOfBirth = origPersonalInformation.DateOfBirth;
			this.Gender = origPersonalInformation.Gender;
		}

		public Date DateOfBirth;

		public String Gender;
	}

	public class Name {
		public Name() {
		}

		public Name(Name origName) {
			this.FirstName = origName.FirstName;
			this.LastName = origName.LastName;
		}

		public String FirstName;

		public String LastName;
	}

	public class Address {

		public Address() {
		}

		public Address(Address origAddress) {
			this.AddressType = origAddress.AddressType;
			this.City = origAddress.City;
			this.PostalCode = origAddress.PostalCode;
			this.Province = origAddress.Province;
			this.CountryCode = origAddress.CountryCode;
			// The AddressLine list is always non-null in a copy, even when the source list is
			// null.
			this.AddressLine = new ArrayList<Address.AddressLine>();
			if (origAddress.AddressLine != null) {
				for (AddressLine line : origAddress.AddressLine) {
					this.AddressLine.add(new AddressLine(line));
				}
			}
		}

		public String AddressType;

		public List<AddressLine> AddressLine;

		public String City;

		public String PostalCode;

		public String Province;

		public class AddressLine {

			public AddressLine() {
			}

			public AddressLine(AddressLine origAddressLine) {
				this.AddressLineType = origAddressLine.AddressLineType;
				this.AddressLineValue = origAddressLine.AddressLineValue;
			}

			public String AddressLineType;

			public String AddressLineValue;
		}

		/**
		 * Defaults to "CA"; the copy constructor overwrites it with the source's value, even if
		 * that value is null.
		 */
		public String CountryCode = "CA";
	}

	/**
	 * Enum names for address line parts, while AddressLineType itself is stored as a free String.
	 */
	public enum LineType {

		StreetNumber, StreetName, Unit
	}

	public enum Languages {

		EN, FR
	}

	/**
	 * This enum shares its name with the String Gender field in PersonalInformation, which holds
	 * free text.
	 */
	public enum Gender {

		Male, Female
	}
}
