// Stand-in for the contrarywind wheel's adapter type, in the package the app names (library not
// served): the items a WheelView shows.
package wheel;

public interface WheelAdapter<T> {
    int size();
    T getItem(int index);
}
