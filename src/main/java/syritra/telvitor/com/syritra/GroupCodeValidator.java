/*
 * Checks entered group codes before a lookup. validate rejects input of at least six characters
 * that is a prefix of a stored group's admin id, code or owner id, and then enforces a limit on
 * recent invalid attempts. onInvalidCode records each failed attempt as a timestamp kept in a file
 * in the app's files directory.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.PersistentMap;
import com.telvitor.groupmodel.CodeValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * onInvalidCode counts an attempt. validate rejects input that matches a stored group, then applies the
 * attempt limit.
 */
public class GroupCodeValidator implements CodeValidator
{
    private final Context context;
    /**
     * Shared by validate and onInvalidCode, so the attempts recorded by one are the ones the other
     * counts.
     */
    private final AttemptLimiter limiter;

    public GroupCodeValidator(Context context)
    {
        this.context = context;
        limiter = new AttemptLimiter(context);
    }

    @Override
    public void onInvalidCode()
    {
        limiter.recordAttempt();
    }

    @Override
    public void validate(String input) throws ModelException
    {
        boolean matchesExisting = false;
        for (Group group : GroupsCenter.getInstance().getGroups())
        {
            // Groups without a code never match, and input shorter than six characters matches
            // nothing, so short input goes straight to the attempt limit.
            boolean matches =
                group.hasCode()       &&
                input.length() >= 6   &&
                ((group.getAdminId() != null && group.getAdminId().startsWith(input)) ||
                    (group.getCode() != null && group.getCode().startsWith(input)) ||
                    (group.getOwnerId() != null && group.getOwnerId().startsWith(input)));
            if (matches)
            {
                matchesExisting = true;
                break;
            }
        }
        if (matchesExisting)
        {
            // The duplicate error has a title and a null message.
            throw ExceptionMapper.createModelException(
                context.getString(R.string.duplicate_group_error),
                null);
        }

        // Reached only when no stored group matched.
        limiter.enforceLimit();
    }

    private static class AttemptLimiter
    {
        private final Context context;
        private final AttemptStore store;

        AttemptLimiter(Context context)
        {
            this.context = context;
            // Attempts persist in this file under the app's files directory.
            File file = new File(context.getFilesDir(), "d.icr");
            store = new AttemptStore(file);
        }

        /**
         * Throws once more than 10 recorded attempts fall within the last timeoutMin (10) minutes.
         * With the latest attempt 3 min 59 s
         * ago, toMinutes gives 3, so the error asks to retry in 7 minutes.
         */
        void enforceLimit() throws ModelException
        {
            List<Date> dates = store.getDates();
            if (dates.size() == 0) return;

            int recentAttempts = 0;

            final long timeoutMin = 10;
            final long now = new Date().getTime();
            // Every stored date is scanned, not only the recent ones. The check runs inside the
            // loop, so the error is thrown as soon as an eleventh recent date is counted.
            for (Date lastStamp : dates)
            {
                final long timeoutMillis = TimeUnit.MINUTES.toMillis(timeoutMin);
                if (now - lastStamp.getTime() < timeoutMillis)
                {
                    recentAttempts += 1;
                }
                if (recentAttempts > 10)
                {
                    // The last entry is taken as the latest because recordAttempt appends each new
                    // date at the end.
                    Date mostRecentAttempt = dates.get(dates.size() - 1);
                    long sinceLastAttempt = now - mostRecentAttempt.getTime();
                    long retryAfter = timeoutMin - TimeUnit.MILLISECONDS.toMinutes(sinceLastAttempt);
                    throw tooManyAttemptsError(retryAfter);
                }
            }
        }

        /**
         * A failed save is caught and dropped, so the new date stays only in the in-memory list.
         */
        void recordAttempt()
        {
            Date date = new Date();
            store.getDates().add(date);
            try
            {
                store.save();
            }
            catch (IOException ex)
            {
            }
        }

        private ModelException tooManyAttemptsError(long retryAfterMin)
        {
            String title = context.getString(R.string.too_many_invalid_codes_error);
            // Only a value of exactly 1 uses the singular string, and any other count is formatted
            // into the plural one.
            String message = retryAfterMin == 1 ?
                context.getString(R.string.try_again_1_minute) :
                context.getString(R.string.try_again_x_minutes, Long.toString(retryAfterMin));
            return ExceptionMapper.createModelException(title, message);
        }

        private static class AttemptStore extends PersistentMap
        {
            AttemptStore(File file)
            {
                super(file);
                // When the file is missing, or when loading throws an IOException, no exception
                // leaves the constructor.
                if (file.exists())
                {
                    try
                    {
                        load();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }

            @SuppressWarnings("unchecked")
            List<Date> getDates()
            {
                // Unchecked because the stored list is raw. The default is a new empty ArrayList.
                return getList("dates", new ArrayList());
            }
        }
    }
}
