package go.activation.gojni;

public final class R {
    private R() {
    }
}
