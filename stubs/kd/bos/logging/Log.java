// Platform stand-in: log.
package kd.bos.logging;

public interface Log {
}
