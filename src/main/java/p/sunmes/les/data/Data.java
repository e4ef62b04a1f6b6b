package p.sunmes.les.data;

/**
 * A changeable number, e.g. moves left or a stock of items.
 */
public class Data {

    private float value;

    public int getIntValue() {
        return (int) value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void increaseValue(float amount) {
        value += amount;
    }

    public void decreaseValue(float amount) {
        value -= amount;
    }
}
