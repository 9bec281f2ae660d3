/*
 * Sums byte counts for one notification. currentBytes always adds up, while totalBytes adds up
 * only until a non-positive total arrives; after that it stays at -1.
 */
package tallavik.banclk.bestcool.download;

class DownloadProgress
{

    int downloadId;
    String artist;
    int currentBytes;
    int totalBytes;
    String title;

    void accumulate(String title, int current, int total)
    {
        currentBytes = current + currentBytes;
        if(total > 0 && totalBytes != -1)
        {
            totalBytes = total + totalBytes;
        } else
        {
            totalBytes = -1;
        }
        this.title = title;
    }

    DownloadProgress()
    {

        currentBytes = 0;
        totalBytes = 0;
        title = "";
    }
}
