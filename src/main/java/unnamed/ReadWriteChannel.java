package unnamed;

public interface ReadWriteChannel<I, O, E extends Exception> {
    void open();

    void close();

    I read() throws E;

    void write(I i) throws E;
    
    O finish() throws E;
}
