package de.evlabex.accept.sdk.extensions;

import android.content.Context;

import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.swiper.Swiper;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * you should implement this class, this way your extension will be loaded by AcceptSDK
 */
public abstract class Extension {
    /**
     * The names an extension can report from getName.
     */
    public final static String SPIRE_NAME = "SpireExtension";
    public final static String BBPOS_CHIPPER_NAME = "BBPosExtension";
    public final static String UNIMAG_NAME = "UnimagExtension";
    public final static String WISEPAD_NAME = "WisepadExtension";

    /**
     * The context is accepted but not kept; subclasses must store it if they need it.
     */
    public Extension(final Context context) {
    }

    /**
     * build CustomRequest for all requests for current extension
     * @param eventType - requested event
     * @param attributes - GET, POST, ClientId, etc...
     * @param <T> - response list type
     * @return CustomRequest
     */
    public abstract <T> CustomRequest<T>  getRequestByName(String eventType, Object[] attributes);

    /**
     * give the Extension to clear all internally stored information
     */
    public abstract void finish();

    /**
     * give the name of current Extension
     * @return name
     */

    public abstract String getName();

    /**
     * will be send when some important event happens in AcceptSDK
     * @param event
     */
    public abstract void onExtensionEvent(final ExtensionEvent event);

    /**
     * Get the CNPController from the implemented extension
     *
     * @param id  String
     * @param context Context
     * @param isContactless   boolean
     * @param useUsb  boolean
     * @return CNPController
     */
    public CNPController getControllerForName(String id, final Context context, final boolean isContactless, final boolean useUsb) {
        // Default yields no controller; extensions that support card-not-present readers override
        // this, so callers must handle null.
        return null;
    }

    /**
     * Get the Swiper for the specified swiper-id
     *
     * @param swiperId  String
     * @param context Context
     * @return Swiper
     */
    public Swiper getSwiper(final String swiperId, final Context context) {
        // Default yields no swiper; callers must expect null for unsupported ids.
        return null;
    }

    /**
     * Each extension may have more than one swiper (e.g. the Spire Extension and the Unimag swiper could be setup as bluetooth swiper).
     * getSupportedSwipers() return a list with supported swiperIDs.
     * It might be used to identify several controllers.
     *
     * @return Set of Strings
     */
    public abstract Set<String> getSupportedSwipers();

    /**
     * Each extension may have more than one controller (e.g. the Spire Extension and the VP55).
     * getSupportedCNPControllers() return a list with supported controller (e.g "vp55").
     * It might be used to identify several controllers.
     *
     * @return Set of Strings
     */
    public abstract Set<String> getSupportedCNPControllers();

    /**
     * Add some pre-steps, and finally Card/Pin Reader connection
     *
     * @return List<LoginStep>
     */
    public List<LoginStep> getLoginSteps() {
        // A fresh mutable list each call, empty by default, so an extension without pre-steps adds
        // nothing to login.
        return new LinkedList<>();
    }
}
