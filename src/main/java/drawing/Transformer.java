package drawing;

public interface Transformer {

    Region transform(Region input);
}
