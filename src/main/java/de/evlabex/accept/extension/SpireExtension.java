/*
 * Connects the Thyron reader to the SDK. It returns a ThyronController for the name
 * "SpireExtension", builds the config request, and adds a config-download step to the login steps.
 * The USB flag stored when a controller is requested is reused when the config request is built
 * later. getControllerForName must therefore run first for that request to use USB; until then the
 * flag is false.
 */
package de.evlabex.accept.extension;

import android.content.Context;

import de.evlabex.accept.extension.requests.ThyronConfigRequest;
import de.evlabex.accept.extension.thyron.ThyronController;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.extensions.Extension;
import de.evlabex.accept.sdk.extensions.ExtensionEvent;
import de.evlabex.accept.sdk.extensions.LoginStep;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpireExtension extends Extension {

    Context context;
    boolean isUsb;
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    public SpireExtension(Context context) {
        super(context);
        this.context = context;
        this.isUsb = false;
    }

    @Override
    public CNPController getControllerForName(String controllerName, Context activityContext, boolean ctlsPaymentMethodAvailable, boolean useUsb) {
        // This is stored even when the name doesn't match, so a later config request follows the
        // transport from the most recent call.
        isUsb = useUsb;
        if(controllerName.equalsIgnoreCase("SpireExtension")) {
            return new ThyronController(activityContext, useUsb, ctlsPaymentMethodAvailable);
        }else{
            return null;
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public <T> CustomRequest<T> getRequestByName(String name, Object[] args) {
        if(name.equals(SpireExtensionRequests.CONFIG_UPDATE)){
            // This request is built with the flag from the last getControllerForName call, which
            // is false until then; args is ignored.
            return (CustomRequest<T>) new ThyronConfigRequest(0, isUsb, context);
        }
        return null;
    }

    @Override
    public void onExtensionEvent(ExtensionEvent extensionEvent) {
        switch (extensionEvent.getCode()){
            case ExtensionEvent.SESSION_INITIALIZED: {
                break;
            }
            case ExtensionEvent.SESSION_TERMINATED: {
                // disconnect and destroy the current controller
                CNPController con = AcceptSDK.getCNPController();
                if(con!=null){
                    con.disconnect();
                    con.destroy(true);
                }
                break;
            }
        }

    }

    @Override
    public Set<String> getSupportedSwipers() {
        return null;
    }

    @Override
    public Set<String> getSupportedCNPControllers() {
        Set<String> supportedControllers = new HashSet<>();
        // This must match the name that getControllerForName checks.
        supportedControllers.add("SpireExtension");
        return supportedControllers;
    }

    @Override
    public List<LoginStep> getLoginSteps() {
        // The parent's list is kept, and the config step is added at its end.
        List<LoginStep> steps = super.getLoginSteps();
        steps.add(new GetConfigLoginStep(context));
        return steps;
    }
}
