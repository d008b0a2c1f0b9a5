package ia.pack;

import java.io.ByteArrayOutputStream;

public class ByteStore extends ByteArrayOutputStream {
}
