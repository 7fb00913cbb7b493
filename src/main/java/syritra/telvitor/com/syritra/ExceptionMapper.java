/*
 * Translates model exceptions into app exceptions with localized text, chosen by error kind.
 * Validation failures made by createModelException carry a private details payload with a title
 * and message, which toAppException unpacks. Other kinds map to fixed strings from the app
 * context. Unrecognized kinds fall back to the exception's own message as the title.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.util.Log;

import com.telvitor.groupmodel.ModelException;

public class ExceptionMapper
{
    /**
     * Private, so only exceptions built by createModelException can have their title and message
     * restored.
     */
    private static class ValidationDetails
    {
        final String title;
        final String message;

        ValidationDetails(String title, String message)
        {
            this.title = title;
            this.message = message;
        }
    }

    public static AppException toAppException(ModelException ex)
    {
        if (ex.getKind() == ModelException.ErrorKind.ValidationFailed)
        {
            // A validation failure built elsewhere lacks this payload and keeps only its message,
            // used as the title.
            if (ex.getPayload() instanceof ValidationDetails)
            {
                ValidationDetails details = (ValidationDetails)ex.getPayload();
                return AppException.withTitleAndMessage(details.title, details.message);
            }
            else
            {
                Log.e("ExceptionBridge", "Could not bridge validation exception");
                return AppException.withTitle(ex.getMessage());
            }
        }
        else if (ex.getKind() == ModelException.ErrorKind.NetworkFailed)
        {
            return AppException.noNetworkConnection();
        }
        else if (ex.getKind() == ModelException.ErrorKind.InvalidCode)
        {
            return AppException.withTitle(getLocalizedString(R.string.invalid_code_error));
        }
        else if (ex.getKind() == ModelException.ErrorKind.Internal)
        {
            // Of all the branches, only this internal-error one passes the original exception into
            // the app exception.
            return AppException.create(
                getLocalizedString(R.string.error),
                getLocalizedString(R.string.generic_error_text),
                ex);
        }
        else if (ex.getKind() == ModelException.ErrorKind.FileNotFound)
        {
            return AppException.withTitleAndMessage(
                getLocalizedString(R.string.error),
                getLocalizedString(R.string.generic_error_text));
        }
        else
        {
            Log.e("ExceptionBridge", "Could not localize exception text");
            return AppException.withTitle(ex.getMessage());
        }
    }

    public static ModelException createModelException(String title, String message)
    {
        return ModelException.validationFailure(new ValidationDetails(title, message));
    }

    /**
     * Resolves strings through the application context rather than one supplied by the caller.
     */
    private static String getLocalizedString(int resId)
    {
        return getContext().getString(resId);
    }

    private static Context getContext()
    {
        return App.getAppContext();
    }

}
