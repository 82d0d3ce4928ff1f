/*
 * Builds a POST to the vib-registration endpoint whose body is a VibRegistrationInfo created by
 * setupVibRegistrationInfo from seven values, including the list of ChildInfo entries, and
 * returned by getPostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.model.ChildInfo;

import com.lanneto.joomo.api.APIManager;

import java.util.List;

public class VibRegistrationRequest extends BaseRequest {

    private List<ChildInfo> childInfo;

    private final String NAME_CHILD_INFO= "ChildInfo";
    private final String NAME_DATE_OF_BIRTH = "DateOfBirth";
    private final String REGISSTRATION_DATE = "RegistrationDate";

    public VibRegistrationRequest() {
        super("customer/v1/vib-registration", APIManager.Method.POST);
    }

    /**
     * Returns null if setupVibRegistrationInfo has not run yet, since requestInfo starts unset.
     */
    @Override
    public BasePostParams getPostParams() {
        return this.requestInfo;
    }


    /**
     * Public, unlike the other requests' holders, so code outside this class can name the type.
     */
    public class VibRegistrationInfo extends BasePostParams{
       public String AuthToken;
       public List<ChildInfo> ChildInfo;
       public String Relation;
       public String Referred;
       public boolean SuppressEmailConfirmation;
       public String Email;
       public boolean DigitalNotifications;
    }


    private VibRegistrationInfo requestInfo;

    public void setupVibRegistrationInfo(String authToken,List<ChildInfo> childInfo, String relation,String referred, boolean suppressEmailConfirmation,
                                         String email, boolean digitalNotifications)

    {
        // Each call builds a fresh holder, replacing all earlier values; the child list is kept by
        // reference, not copied.
        requestInfo = new VibRegistrationInfo();
        this.requestInfo.AuthToken = authToken;
        this.requestInfo.ChildInfo = childInfo;
        this.requestInfo.Relation=relation;
        this.requestInfo.Referred=referred;
        this.requestInfo.SuppressEmailConfirmation = suppressEmailConfirmation;
        this.requestInfo.Email = email;
        this.requestInfo.DigitalNotifications = digitalNotifications;
    }



}
