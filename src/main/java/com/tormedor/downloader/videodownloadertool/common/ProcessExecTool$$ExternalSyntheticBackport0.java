/*
 * Declares an empty final class with no members or behaviour.
 */
package com.tormedor.downloader.videodownloadertool.common;

public final class ProcessExecTool$$ExternalSyntheticBackport0 {
}
