/*
 * Abstract contract for a container of support-library fragments: callers reach its
 * FragmentManager and fragments, dump its debug state, and check its lifecycle, while subclasses
 * supply every method.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class FragmentHost {

    public abstract FragmentManager getFragmentManager();

    public abstract Fragment findFragmentByTag(String tag);

    public abstract void setFragmentId(int nextFragmentIndex);

    public abstract void dump(String prefix, FileDescriptor fd,
            PrintWriter writer, String[] args);

    public abstract boolean isStateSaved();

    public abstract boolean isDestroyed();
}
