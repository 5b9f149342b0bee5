package net.torrario.avg.sakuranoreply;

/**
 * セーブデータの基底クラスです。状態を持たないので、LocalData の super.clone() は Object.clone
 * に届きます。
 */
abstract class TData {
}
