package renbetix.sovigroup;

// Что платформа дает игре: баннер, поиск картинок в интернете, голосовой поиск
public interface AdsController
{
    int hightBanner();

    void findPicture(String text);

    void closeThreads();

    void speechFind();
}
