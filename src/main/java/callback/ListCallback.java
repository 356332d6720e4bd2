package callback;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A callback that receives the list of a permission request's result; it is the request's
 * granted or denied action.
 */
public interface ListCallback extends Function1<List<String>, Unit> {
    void onResult(Object object);

    @Override
    default Unit invoke(List<String> list) {
        onResult(list);
        return Unit.INSTANCE;
    }
}
