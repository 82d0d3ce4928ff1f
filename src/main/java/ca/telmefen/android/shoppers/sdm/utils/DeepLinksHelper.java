/*
 * Routes deep-link URIs to screens by matching the URI host. handleDeepLink covers every listed
 * host for a signed-in user and ignores unknown hosts. handleDeepLinkWithoutLogin opens a smaller
 * set of screens directly and sends every other host to LoginActivity, passing along the full URI.
 * Screens are started through Utils.launchActivity, or SDMUtils.launchActivityWithTabEffect for
 * the coupon, shopping list, offers and flyer screens.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ca.telmefen.android.shoppers.sdm.activities.CouponActivity;
import ca.telmefen.android.shoppers.sdm.activities.DigitalCardActivity;
import ca.telmefen.android.shoppers.sdm.activities.FlyerActivity;
import ca.telmefen.android.shoppers.sdm.activities.LoginActivity;
import ca.telmefen.android.shoppers.sdm.activities.MassOfferDetailsActivity;
import ca.telmefen.android.shoppers.sdm.activities.MassOffersActivity;
import ca.telmefen.android.shoppers.sdm.activities.RewardLevelActivity;
import ca.telmefen.android.shoppers.sdm.activities.ShoppingListActivity;
import ca.telmefen.android.shoppers.sdm.activities.TransactionHistoryActivity;
import ca.telmefen.android.shoppers.sdm.activities.TransferPointsActivity;

import com.lanneto.joomo.utils.Utils;

import java.util.List;

public class DeepLinksHelper {
    /**
     * The host must be non-null, because switching on a null String throws NullPointerException.
     * The switch has no default, so a host not listed here opens nothing.
     */
    public static void handleDeepLink(Context context, Uri uri) {
        switch (uri.getHost()) {
            case "digitalcard":
                Utils.launchActivity(context, DigitalCardActivity.class);
                break;
            // Opens the same screen as "digitalcard", but with FLIP_CARD set to true.
            case "scancard":
                Intent barcodeIntent = new Intent(context, DigitalCardActivity.class);
                barcodeIntent.putExtra("FLIP_CARD", true);
                Utils.launchActivity(context, barcodeIntent);
                break;
            case "coupons":
                SDMUtils.launchActivityWithTabEffect(context, CouponActivity.class);
                break;
            case "shoppinglist":
                SDMUtils.launchActivityWithTabEffect(context, ShoppingListActivity.class);
                break;
            // With host massoffers and no path, the offers list opens. With path /123, the details
            // screen opens with EXTRA_OFFER_ID "123". Any later segments are ignored.
            case "massoffers": { // the first path segment, if any, is the offer id
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() == 0) {
                    SDMUtils.launchActivityWithTabEffect(context, MassOffersActivity.class);
                } else {
                    Intent massOfferIntent = new Intent(context, MassOfferDetailsActivity.class);
                    massOfferIntent.putExtra("EXTRA_OFFER_ID", pathSegments.get(0));
                    Utils.launchActivity(context, massOfferIntent);
                }
            }
            // The break follows the braced block and ends this case.
            break;

            case "flyers":
                SDMUtils.launchActivityWithTabEffect(context, FlyerActivity.class);
                break;

            // Opens the same activity as "flyers", with EXTRA_FLAYER_TYPE set to 1.
            case "flyerscategories":
                Intent flyersIntent = new Intent(context, FlyerActivity.class);
                flyersIntent.putExtra("EXTRA_FLAYER_TYPE", 1);
                SDMUtils.launchActivityWithTabEffect(context, flyersIntent);
                break;
            case "acchistory":
                Utils.launchActivity(context, new Intent(context, TransactionHistoryActivity.class));
                break;
            case "rewardslevel":
                Utils.launchActivity(context, new Intent(context, RewardLevelActivity.class));
                break;
            // Always opens the transfer screen with EXTRA_TRANSFER_MODE 0.
            case "transferpoints":
                Intent intent = new Intent(context, TransferPointsActivity.class);
                intent.putExtra("EXTRA_TRANSFER_MODE", 0);
                Utils.launchActivity(context, intent);
                break;

        }
    }

    /**
     * Same host matching as handleDeepLink, but only for the four hosts listed here. The same
     * non-null host rule applies.
     */
    public static void handleDeepLinkWithoutLogin(Context context, Uri uri) {
        switch (uri.getHost()) {
            case "shoppinglist":
                SDMUtils.launchActivityWithTabEffect(context, ShoppingListActivity.class);
                break;
            case "massoffers": { // the first path segment, if any, is the offer id
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() == 0) {
                    SDMUtils.launchActivityWithTabEffect(context, MassOffersActivity.class);
                } else {
                    Intent massOfferIntent = new Intent(context, MassOfferDetailsActivity.class);
                    massOfferIntent.putExtra("EXTRA_OFFER_ID", pathSegments.get(0));
                    Utils.launchActivity(context, massOfferIntent);
                }
            }
            break;

            case "flyers":
                SDMUtils.launchActivityWithTabEffect(context, FlyerActivity.class);
                break;

            case "flyerscategories":
                Intent flyersIntent = new Intent(context, FlyerActivity.class);
                flyersIntent.putExtra("EXTRA_FLAYER_TYPE", 1);
                SDMUtils.launchActivityWithTabEffect(context, flyersIntent);
                break;
            // Hosts such as digitalcard, coupons or transferpoints come here. The whole URI string
            // travels in EXTRA_LOGIN_DEEPLINK, together with EXTRA_LOGIN_MODE 0.
            default:
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.putExtra("EXTRA_LOGIN_MODE", 0);
                loginIntent.putExtra("EXTRA_LOGIN_DEEPLINK", uri.toString());
                Utils.launchActivity(context, loginIntent);
                break;
        }
    }
}
